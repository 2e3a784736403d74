// Stand-in for com.fh.library (the client of an ad server and ad SDK that are not rebuilt).
package com.fh.library.tools.callback;

import androidx.annotation.NonNull;

public interface Callback<T> {
    void onSuccess(@NonNull T t);

    void onError(@NonNull String errorMessage);
}
