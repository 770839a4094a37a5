/*
 * The camera's settings: its own menu (cmd 3031) with the current value of each setting
 * (cmd 3014), and its Wi-Fi name and password. Choosing an option sends that setting's command
 * with the option's index. A new Wi-Fi name or password ends the camera's network, so the menu
 * then closes with RESULT_WIFI_CHANGED and the live view closes too.
 */
package com.tortetec.example;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tortetec.base.BaseActivity;
import com.tortetec.function.CameraApi;
import com.tortetec.function.NVTKitModel;
import com.tortetec.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MenuActivity extends BaseActivity {

    /**
     * Set with setResult just before finish, once the camera accepts a new Wi-Fi name or password.
     */
    public static final int RESULT_WIFI_CHANGED = 120414;

    /**
     * The two Wi-Fi commands only key their rows' titles and the click dispatch; the change itself
     * goes through netSetSSID or netSetPassword, never through send.
     */
    private static final String CMD_SSID = "3003";
    private static final String CMD_PASSWORD = "3004";

    /** Titles of the settings the app knows; others show their command number. */
    private static final String[][] TITLES = {
            {"1002", "Photo size"}, {"2002", "Movie resolution"}, {"2003", "Cyclic recording"}, {"2004", "WDR"},
            {"2005", "Exposure"}, {"2006", "Motion detection"}, {"2007", "Record audio"}, {"2008", "Date stamp"},
            {"2011", "G-sensor"}, {"3007", "Auto power off"}, {"3008", "Language"}, {"3009", "TV mode"},
            {CMD_SSID, "Wi-Fi name"}, {CMD_PASSWORD, "Wi-Fi password"}};

    /**
     * rows and cmds are parallel: the row at index i runs cmds.get(i). addRow is the only place
     * that grows them, and show clears both together.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    /** The command of each row. */
    private final List<String> cmds = new ArrayList<>();
    /**
     * Maps each command to its options (key "00", "01", ... to option name). As a TreeMap it
     * yields commands in string order, so "1002" comes before "2002".
     */
    private TreeMap menu;
    /**
     * Maps each command to the index of its current option; null until the first load where all
     * three queries answer.
     */
    private Map status;
    private SimpleAdapter adapter;
    private View loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setTitle("Settings");
        loading = findViewById(R.id.menu_loading);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "value"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView list = findViewById(R.id.menu_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String cmd = cmds.get(position);
                if (CMD_SSID.equals(cmd) || CMD_PASSWORD.equals(cmd)) {
                    editWifi(cmd);
                } else {
                    choose(cmd);
                }
            }
        });
        load();
    }

    /**
     * A linear scan of TITLES; an unknown command such as 1099 is shown as "Setting 1099".
     */
    private static String title(String cmd) {
        for (String[] title : TITLES) {
            if (title[0].equals(cmd)) {
                return title[1];
            }
        }
        return "Setting " + cmd;
    }

    /** The menu keys its options "00", "01", ... by index. */
    private static String key(Object index) {
        // Pads one-character indexes to two: 3 becomes "03", while 12 and 123 stay as they are.
        return index.toString().length() < 2 ? "0" + index : index.toString();
    }

    /**
     * The camera queries block, so they run on a new thread and show runs back on the UI thread;
     * send calls this again after every setting change.
     */
    private void load() {
        loading.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                final TreeMap newMenu = NVTKitModel.qryMenuItemList();
                final Map newStatus = NVTKitModel.qryDeviceStatus();
                final Map wifi = NVTKitModel.qrySSID();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(newMenu, newStatus, wifi);
                    }
                });
            }
        }.start();
    }

    private void show(TreeMap newMenu, Map newStatus, Map wifi) {
        loading.setVisibility(View.GONE);
        // If any of the three queries is missing, the list keeps whatever it showed before, and
        // menu and status keep their earlier values.
        if (newMenu == null || newStatus == null || wifi == null) {
            Toast.makeText(this, "The camera does not answer.", Toast.LENGTH_SHORT).show();
            return;
        }
        menu = newMenu;
        status = newStatus;
        rows.clear();
        cmds.clear();
        // Example: menu {"2004": {"00": "Off", "01": "On"}} with status {"2004": 1} gives key
        // "01", so the row shows "On". A status index with no matching option shows "null", and a
        // command with no status shows an empty value.
        for (Object cmd : menu.keySet()) {
            Object current = status.get(cmd);
            addRow(cmd.toString(), current == null ? "" : String.valueOf(((Map) menu.get(cmd)).get(key(current))));
        }
        // The two Wi-Fi rows always come after every menu command, and the password is never
        // shown.
        addRow(CMD_SSID, String.valueOf(wifi.get("ssid")));
        addRow(CMD_PASSWORD, "********");
        adapter.notifyDataSetChanged();
    }

    private void addRow(String cmd, String value) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title(cmd));
        row.put("value", value);
        rows.add(row);
        cmds.add(cmd);
    }

    private void choose(final String cmd) {
        // Keys follow the option map's own iteration order, and the dialog's which index maps back
        // through this list.
        final List<Object> keys = new ArrayList<Object>(((Map) menu.get(cmd)).keySet());
        String[] names = new String[keys.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(((Map) menu.get(cmd)).get(keys.get(i)));
        }
        Object current = status.get(cmd);
        new AlertDialog.Builder(this)
                .setTitle(title(cmd))
                .setSingleChoiceItems(names, current == null ? -1 : keys.indexOf(key(current)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The key goes out as a number, so "03" is sent as par=3; a key that is
                        // not numeric throws NumberFormatException on the UI thread.
                        send(cmd, Integer.parseInt(keys.get(which).toString()));
                    }
                })
                .show();
    }

    private void send(final String cmd, final int par) {
        loading.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                final String reply = NVTKitModel.customFunctionForCommand(
                        "http://" + Util.getDeciceIP() + "/?custom=1&cmd=" + cmd + "&par=" + par);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any status other than "0" counts as a failure, and the menu is reloaded
                        // either way, so the values shown come from the camera.
                        if (!"0".equals(CameraApi.getStatus(reply))) {
                            Toast.makeText(MenuActivity.this, "Setting failed", Toast.LENGTH_SHORT).show();
                        }
                        load();
                    }
                });
            }
        }.start();
    }

    private void editWifi(final String cmd) {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(title(cmd))
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The early return still closes the dialog, because AlertDialog's positive
                        // button dismisses it after the listener returns.
                        if (input.getText().length() == 0) {
                            Toast.makeText(MenuActivity.this, "Enter a value", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final String text;
                        try {
                            // Percent-encodes the text for the request, so for example "my cam"
                            // becomes "my+cam".
                            text = URLEncoder.encode(input.getText().toString(), "ISO-8859-1");
                        } catch (UnsupportedEncodingException e) {
                            // Every Java platform must support ISO-8859-1, so this branch is not
                            // expected to run.
                            throw new IllegalStateException(e);
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                // Only a null result counts as a failure; any other reply is taken
                                // as success.
                                final String result = CMD_SSID.equals(cmd) ? NVTKitModel.netSetSSID(text) : NVTKitModel.netSetPassword(text);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result == null) {
                                            Toast.makeText(MenuActivity.this, "Wi-Fi change failed", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Unlike send, this does not reload; the screen
                                            // closes, and the caller learns of the change through
                                            // the result code.
                                            setResult(RESULT_WIFI_CHANGED);
                                            finish();
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                })
                .show();
    }
}
