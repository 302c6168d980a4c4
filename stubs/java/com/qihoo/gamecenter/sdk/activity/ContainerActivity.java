// Stand-in for the game-center SDK's ContainerActivity: a plain screen built in code that offers
// the choices of its function_code extra and answers the chosen one to the callback kept by Matrix.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerActivity extends Activity {

    private static final String TAG = "QihooGameCenter";

    private static final int FUNCTION_QUIT = 2050;
    private static final int FUNCTION_SWITCH_ACCOUNT = 258;

    private IDispatcherCallback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = Matrix.sDispatcherCallback;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        // getIntExtra also reads a value put through putExtras(Bundle).
        int functionCode = getIntent().getIntExtra("function_code", -1);
        Log.i(TAG, "ContainerActivity function_code=" + functionCode);
        switch (functionCode) {
            case FUNCTION_QUIT:
                addChoice(layout, "Continue game", "{\"which\":1,\"label\":\"continue\"}");
                addChoice(layout, "Quit game", "{\"which\":2,\"label\":\"quit\"}");
                break;
            case FUNCTION_SWITCH_ACCOUNT:
                addChoice(layout, "Switch account", switchAccountAnswer());
                addChoice(layout, "Cancel", "{\"errno\":-1}");
                break;
            default:
                Log.w(TAG, "ContainerActivity has no choices for function_code=" + functionCode);
                break;
        }
        setContentView(layout);
    }

    private void addChoice(LinearLayout layout, String word, final String answer) {
        Button button = new Button(this);
        button.setText(word);
        button.setOnClickListener(v -> answer(answer));
        layout.addView(button);
    }

    private void answer(String json) {
        Log.i(TAG, "ContainerActivity answers " + json);
        if (mCallback != null) {
            mCallback.onFinished(json);
        } else {
            Log.w(TAG, "ContainerActivity has no callback to answer");
        }
        finish();
    }

    /**
     * errno 0 with a plain placeholder account.
     */
    private static String switchAccountAnswer() {
        try {
            JSONObject account = new JSONObject();
            account.put("id", "guest");
            account.put("name", "Guest");
            JSONObject answer = new JSONObject();
            answer.put("errno", 0);
            answer.put("data", account);
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
