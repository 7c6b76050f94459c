/*
 * Debug screen for reading and writing five numeric double-knock parameters and an on/off flag.
 * init parses a byte array from the launching or new intent into the map and into the two rows of
 * text fields; when there is none, it sends a DebugGetAccValuesRequest instead. The Set button
 * checks every new-value field, puts the values into the shared map, sends them in a
 * DebugSetAccValues and then requests the values again. getEditTextFields must run before init,
 * since init indexes the field lists by parameter id.
 */
package com.sonyericsson.j2.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.DebugGetAccValuesRequest;
import com.sonyericsson.j2.commands.DebugSetAccValues;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class DebugDoubleKnockPreferences extends Activity {

    /**
     * Shows the last received values; the list index is the parameter id, 0 to 4, in the order
     * filled by getEditTextFields.
     */
    private ArrayList<EditText> setValues;
    private ArrayList<EditText> newValues;
    /**
     * Maps parameter id to value; it is rebuilt from each received byte array and overwritten by
     * the Set button before sending.
     */
    private HashMap<Integer, Integer> doubleKnockParams = new HashMap<Integer, Integer>();
    private AhaCommandSender ahaCommandSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_double_knock_preferences);
        getEditTextFields();
        ahaCommandSender = ((Aha)getApplicationContext()).getAhaEngine().getCommandSender();
        init(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaches this same instance, so its extras are parsed the same way as at
        // creation.
        init(intent.getExtras());
    }

    private void init(Bundle extras) {
        final CheckBox enableDblKnock = (CheckBox)findViewById(R.id.checkBoxEnableDoubleKnock);
        byte[] buffer=null;
        if (extras !=null) {
          buffer = extras.getByteArray("doubleKnockParams");
        }
        if (buffer != null) {
            doubleKnockParams = new HashMap<Integer, Integer>();
            // Skips the first three bytes; after them come the enabled byte, a count, then count
            // pairs of id and value bytes.
            ByteBuffer bb = ByteBuffer.wrap(buffer, 3, buffer.length-3);
            byte enabled = bb.get();
            if (enabled==1) {
                enableDblKnock.setChecked(true);
            } else {
                enableDblKnock.setChecked(false);
            }
            int count = bb.get();
            for (int i=0;i<count;i++) {
                Integer id = (int)bb.get();
                Integer val = (int)bb.get();
                // Java bytes are signed, so values above 127 arrive negative; adding 256 restores
                // the 0 to 255 range, e.g. -56 becomes 200.
                if (val<0) {
                    val += 256;
                }
                doubleKnockParams.put(id, val);
                setValues.get(id).setText(""+val);
                // Only fills an empty new-value field, so text the user has typed is kept when
                // fresh values arrive.
                if (newValues.get(id).getText().toString().length()==0){
                    newValues.get(id).setText(""+val);
                }
            }
        } else {
            ahaCommandSender.sendCommand(new DebugGetAccValuesRequest());
        }
        Button getVals = (Button)findViewById(R.id.btnGetVals);
        // Listeners are set again on each init call; setOnClickListener replaces the earlier one.
        getVals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ahaCommandSender.sendCommand(new DebugGetAccValuesRequest());
            }
        });
        Button setVals = (Button)findViewById(R.id.btnSetVals);
        setVals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorMsg = null;
                // Stops at the first field that is not an integer or lies outside 0 to 255 and
                // shows a toast instead of sending; e.g. "300" at index 1 gives the range error
                // for index 1.
                for(int i=0;i<newValues.size();i++){
                    Integer val = null;
                    try {
                        val = Integer.valueOf(newValues.get(i).getText().toString());
                    } catch(NumberFormatException e) {
                        errorMsg="Error: Bad value. Index:"+i;
                        break;
                    }
                    if(val==null || val <=-1 || val>=256) {
                        errorMsg="Error: Only values between 0-255 allowed. Bad value. Index:"+i+", Val:"+val;
                        break;
                    }
                    doubleKnockParams.put(i,val);
                }
                if (errorMsg==null) {
                    ahaCommandSender.sendCommand(new DebugSetAccValues(enableDblKnock.isChecked(), doubleKnockParams));
                    // Follows the write with a read request; received values fill the set-value
                    // row through init.
                    ahaCommandSender.sendCommand(new DebugGetAccValuesRequest());
                } else {
                    showMsg(errorMsg);
                }
            }
        });
    }

    private void showMsg(String text) {
        Toast.makeText(DebugDoubleKnockPreferences.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds the fields in one fixed order to both lists, so setValues and newValues share indices
     * with the parameter ids used in init and by the Set button.
     */
    private void getEditTextFields() {
        setValues = new ArrayList<EditText>();
        EditText tapCfgSetVal = (EditText)findViewById(R.id.tapCfgSetVal);
        setValues.add(tapCfgSetVal);
        EditText tapThsSetVal = (EditText)findViewById(R.id.tapThsSetVal);
        setValues.add(tapThsSetVal);
        EditText timeLimitSetVal = (EditText)findViewById(R.id.timeLimitSetVal);
        setValues.add(timeLimitSetVal);
        EditText timeLatencySetVal = (EditText)findViewById(R.id.timeLatencySetVal);
        setValues.add(timeLatencySetVal);
        EditText timeWindowSetVal = (EditText)findViewById(R.id.timeWindowSetVal);
        setValues.add(timeWindowSetVal);

        newValues = new ArrayList<EditText>();
        EditText tapCfgNewVal = (EditText)findViewById(R.id.tapCfgNewVal);
        newValues.add(tapCfgNewVal);
        EditText tapThsNewVal = (EditText)findViewById(R.id.tapThsNewVal);
        newValues.add(tapThsNewVal);
        EditText timeLimitNewVal = (EditText)findViewById(R.id.timeLimitNewVal);
        newValues.add(timeLimitNewVal);
        EditText timeLatencyNewVal = (EditText)findViewById(R.id.timeLatencyNewVal);
        newValues.add(timeLatencyNewVal);
        EditText timeWindowNewVal = (EditText)findViewById(R.id.timeWindowNewVal);
        newValues.add(timeWindowNewVal);
    }
}
