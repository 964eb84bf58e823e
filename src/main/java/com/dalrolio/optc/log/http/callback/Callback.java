package com.dalrolio.optc.log.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of an OkHttpUtils request. parseNetworkResponse runs on the network thread; onError and
 * onResponse run on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
