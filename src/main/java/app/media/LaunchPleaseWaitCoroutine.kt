package app.media

import app.ui.actions.BaseFragment
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.launchShowingPleaseWait(fragment: BaseFragment, messageId:Int?, onCancel:()->Unit, block:suspend CoroutineScope.()->Unit)
{
	fragment.getMainActivity().showPleaseWait(messageId, onCancel)
	// block is awaited here, so hidePleaseWait runs only if block completes without throwing.
	block()
	fragment.getMainActivity().hidePleaseWait()
}
