// Stand-in for a helper of the live-scenes SDK's foundation module (com.pelrinex.foundationsdk.utils), which
// no registry serves and which the tree holds only in part.
package com.pelrinex.foundationsdk.utils;

public class PLVSugarUtil {
    public interface Consumer<T> {
        void accept(T t);
    }
}
