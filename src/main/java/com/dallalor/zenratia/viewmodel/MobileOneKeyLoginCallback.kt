/*
 * Sets up a CoroutineCallback for one-key login by installing a block that sends the access token
 * and an error handler, both bound to the same view model.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class MobileOneKeyLoginCallback(private val accessToken: String,
                                private val model: LoginViewModel) : (CoroutineCallback) -> Unit {

    override fun invoke(coroutineCallback: CoroutineCallback) {
        coroutineCallback.setBlock(MobileOneKeyLoginBlock(accessToken, model))
        coroutineCallback.setOnError(MobileOneKeyLoginError(model))
    }
}
