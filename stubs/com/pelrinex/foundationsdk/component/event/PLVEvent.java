// Stand-in for the event holder of the live-scenes SDK's foundation module (com.pelrinex.foundationsdk), which no
// registry serves: a one-shot value that is handed to each observer registered when it is set.
package com.pelrinex.foundationsdk.component.event;

import com.pelrinex.foundationsdk.utils.PLVSugarUtil;

import java.util.ArrayList;
import java.util.List;

public class PLVEvent<T> {
    private final List<PLVSugarUtil.Consumer<T>> observers = new ArrayList<>();

    public void observe(PLVSugarUtil.Consumer<T> observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(PLVSugarUtil.Consumer<T> observer) {
        observers.remove(observer);
    }

    protected void dispatch(T value) {
        for (PLVSugarUtil.Consumer<T> observer : new ArrayList<>(observers)) observer.accept(value);
    }
}
