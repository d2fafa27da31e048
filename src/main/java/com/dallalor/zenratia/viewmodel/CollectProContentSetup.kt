/*
 * Configures a CoroutineCallback by assigning its block and onError. The collect or uncollect
 * request chosen by isDel and its exception handler then act on the same model and params. The
 * assignments take effect only if the callback runs after this setup.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

internal class CollectProContentSetup(
    private val isDel: Boolean,
    private val model: ProductViewModel,
    private val params: HashMap<String, String>
) :
    (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        safeLaunch.apply {
            block = CollectProContentBlock(isDel, model, params)
            onError = CollectProContentErrorHandler(model)
        }
    }
}
