/*
 * Runs the address form: onCreate binds the fields, fills them from the intent when an id extra is
 * present, and sets the header; save sends every field as a GET query to saveaddress and hands the
 * reply to the handler h, which shows the server's message and closes the page only on success.
 * account, password, myApp and the header helpers are inherited from BaseActivity.
 */
package com.talvono.sj;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * Adds a delivery address, or edits one when AddressListActivity passes its extras (id, contactname, sex, phone,
 * bigadr, detailadr, is_default). Saved with saveaddress; the list reloads when it shows again.
 */
public class AddLianXiRenActivity extends BaseActivity {

    private Context context;
    private View top;
    private EditText et_name, et_phone, et_bigadr, et_detailadr;
    private RadioButton rb_man, rb_woman;
    /**
     * An empty id is sent as addresid and marks a new address; a non-empty one edits that address.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lianxiren);
        context = this;
        top = findViewById(R.id.top);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_bigadr = findViewById(R.id.et_bigadr);
        et_detailadr = findViewById(R.id.et_detailadr);
        rb_man = findViewById(R.id.rb_man);
        rb_woman = findViewById(R.id.rb_woman);

        Intent intent = getIntent();
        if (intent.getStringExtra("id") != null) {
            id = intent.getStringExtra("id");
            et_name.setText(intent.getStringExtra("contactname"));
            et_phone.setText(intent.getStringExtra("phone"));
            et_bigadr.setText(intent.getStringExtra("bigadr"));
            et_detailadr.setText(intent.getStringExtra("detailadr"));
            // Only "0" means man; any other sex value, including a missing one, checks the woman
            // button.
            if (!"0".equals(intent.getStringExtra("sex"))) {
                rb_woman.setChecked(true);
            }
        }
        setHeaderTitle(top, id.equals("") ? "新增收货地址" : "编辑收货地址");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so the toast and finish run there whatever
     * thread the request callback uses.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            // arg1 3 means saved and the page closes; 1 leaves it open for another try.
            if (msg.arg1 == 3) {
                finish();
            }
        }
    };

    private void save() {
        // Text fields are trimmed and URI-encoded; sex is sent as "0" for man and "1" otherwise,
        // the same coding onCreate reads back.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=saveaddress&uid=" + account + "&pwd=" + Uri.encode(password)
                + "&datatype=json&addresid=" + id + "&contactname=" + Uri.encode(et_name.getText().toString().trim())
                + "&sex=" + (rb_man.isChecked() ? "0" : "1") + "&phone=" + Uri.encode(et_phone.getText().toString().trim())
                + "&bigadr=" + Uri.encode(et_bigadr.getText().toString().trim()) + "&detailadr="
                + Uri.encode(et_detailadr.getText().toString().trim());
        RequestManager.getInstance(context).requestAsyn(url, 0, new HashMap<String, String>(), new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // Example: {"error":"true","msg":...} gives arg1 1; "false" or any other error
                    // value gives 3.
                    msg.arg1 = object.getString("error").equals("true") ? 1 : 3;
                    msg.obj = object.getString("msg");
                } catch (JSONException e) {
                    // Unparsable replies or a missing key fall back to a fixed delay message and
                    // keep the form open.
                    msg.arg1 = 1;
                    msg.obj = "网络延迟，请稍后重试";
                }
                h.sendMessage(msg);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged; no message reaches the handler, so the form
                // stays without a toast.
                Log.e("result", errorMsg);
            }
        });
    }

}
