package com.lormelor.fanpage.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This GetResponseCallback class is used to manage the response of the APIs that returns json and pass this result to the given callback.
 */
public class GetResponseCallback implements Callback<ResponseBody> {
    protected String responseId;
    protected NetworkCallType networkCallType;
    /**
     * May be null, in which case every result is silently dropped.
     */
    protected FanpageApiController.APICallback cb;

    /**
     * Standard Constructor
     * @param cb the callback
     * @param responseId the api call id
     * @param networkCallType the type of network call
     */
    public GetResponseCallback(FanpageApiController.APICallback cb, String responseId, NetworkCallType networkCallType) {
        this.responseId = responseId;
        this.networkCallType = networkCallType;
        this.cb = cb;
    }

    /**
     * Constructor with standard network call type
     * @param cb the callback
     * @param responseId the api call id
     */
    public GetResponseCallback(FanpageApiController.APICallback cb, String responseId) {
        this(cb, responseId, NetworkCallType.GENERIC);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // With no callback there is nothing to notify, so neither success, failure nor completion
        // is reported.
        if (cb != null) {
            if (response.isSuccessful()) {
                cb.onSuccess(new FanpageApiController.ApiResponse(response.code(), bodyAsString(response.body()), null, System.currentTimeMillis(), System.currentTimeMillis(), this.responseId, this.networkCallType));
            } else {
                // A 400 on the auth exchange is reported as InvalidGCMTokenException so callers
                // can tell a rejected token apart from other errors.
                if (response.code() == 400 && networkCallType == NetworkCallType.AUTH_EXCHANGE) {
                    cb.onFailure(new InvalidGCMTokenException());
                } else if (response.code() == 401 || response.code() == 403) {
                    cb.onInsufficientPrivileges(response.code());
                } else {
                    cb.onFailure(new Exception(bodyAsString(response.errorBody())));
                }
            }
            // onComplete always runs after onSuccess or onFailure, once per response.
            cb.onComplete();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (cb != null) {
            // Transport errors are wrapped, so the original throwable is the cause, and are
            // followed by onComplete just as HTTP errors are.
            cb.onFailure(new Exception(t));
            cb.onComplete();
        }
    }

    /**
     * Line breaks are dropped while joining lines; on an IOException the partial text read so far
     * is returned.
     */
    private static String bodyAsString(ResponseBody body){
        StringBuilder stringBuilder = new StringBuilder();
        if (body == null) {
            return stringBuilder.toString();
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
