package com.robot.td.minirobot.utils.http;

import java.io.IOException;

/**
 * The answer to a request made through CHOkHttpHelper, on the main thread (a cached answer on the
 * caller's thread). Subclasses take the body in onResponse, or in onSuccess when they leave
 * onResponse as it is.
 */
public abstract class CHBaseCallback {

    public abstract void onFailure(IOException e);

    public void onResponse(String response) {
        onSuccess(response);
    }

    public void onSuccess(String response) {
    }
}
