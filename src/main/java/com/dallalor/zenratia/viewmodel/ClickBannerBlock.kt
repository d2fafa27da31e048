/*
 * Suspending block that reports a banner click through the repository and discards whatever the
 * call returns.
 */
package com.dallalor.zenratia.viewmodel

internal class ClickBannerBlock(
    private val model: ProductViewModel,
    private val params: HashMap<String, String>
) :
    suspend () -> Unit {
    override suspend fun invoke() {
        model.repository.clickBanner(params)
    }
}
