// Stand-in for the game-center SDK's CPCallBackMgr: only holds the MatrixCallBack interface
// through which the SDK notifies the game (e.g. code 258 for an account switch request).
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public final class CPCallBackMgr {

    private CPCallBackMgr() {
    }

    public interface MatrixCallBack {

        void execute(Context context, int code, String message);
    }
}
