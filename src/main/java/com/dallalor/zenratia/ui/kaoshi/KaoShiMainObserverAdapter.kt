/*
 * Turns a function into an Observer that receives every changed value. Its function delegate is
 * that function, and equals and hashCode follow the delegate. It therefore equals any Observer
 * that is also a FunctionAdapter with an equal delegate.
 */
package com.dallalor.zenratia.ui.kaoshi

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

public class KaoShiMainObserverAdapter(private val `function`: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    public override fun getFunctionDelegate(): Function<*> = function

    public override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    public override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    public override fun onChanged(value: Any?) {
        function(value)
    }
}
