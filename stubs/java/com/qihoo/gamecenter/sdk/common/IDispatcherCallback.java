// Stand-in for the game-center SDK's IDispatcherCallback: receives the JSON answer of a
// game-center screen.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

    void onFinished(String data);
}
