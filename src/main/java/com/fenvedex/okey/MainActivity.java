package com.fenvedex.okey;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.EditTextPreference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoginStatusCallback;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;


public class MainActivity extends Activity {
    private static int pickRequestCode = 1;
    public WebView webView;
    public MyJavaScriptInterface jsInterface;
    final Activity activity = this;

    public boolean debugMode;
    public Socket socket;

    public Boolean videoReady = false;

    Socket clientSocket;
    TcpClient tcpClient;
    public Boolean wasConnected;
    public CallbackManager callbackManager;


    public BufferedReader reader;
    public DataOutputStream writer;
    public Boolean writeBusy = false;
    public String deviceId = "";

    public String facebookInfo = "";
    public String facebookHash = "";
    public Object facebookProfile;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public int bufferSize = 4096;
    public String lastData = "";
    public String pendingBuffer;
    public String receiveBuffer = "";
    public String host = "";
    public String avatarToken = "";
    public String adVideoName = "";
    public String avatarSession = "";
    public String backPressState = "";
    public String avatarSource = "";
    public int port = 0;
    public boolean backPressListening = false;
    public boolean chatMode = false;
    public List<String> sendQueue = Collections.synchronizedList(new ArrayList<String>(1000));
    final Handler handler = new Handler();


    public static String md5Hex(String message) {
        String trimmed = message.trim();

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(trimmed.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte value : array) {
                int b = value & 0xFF;
                if (b < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException neverHappen) {

            throw new RuntimeException("Huh, MD5 should be supported?", neverHappen);
        } catch (UnsupportedEncodingException willNeverHappen) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", willNeverHappen);
        }
    }

    final Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            sendNativeData(lastData);
        }
    };
    private ViewGroup layoutRoot;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();
            View contentView = getWindow().getDecorView();
            contentView.getWindowVisibleDisplayFrame(r);

            int disp = getWindow().getWindowManager().getDefaultDisplay().getHeight();

            logDebug("Status Bar:" + r.bottom + " Disp:" + disp);
            if (r.bottom != disp) {
                logDebug("Klavye a??k");
            } else {
                logDebug("Klavye kapal?");
                TextView chatView = findViewById(R.id.chatview);
                chatView.setY(0);

            }
            hideSystemUi();

        }
    };
    public long lastSendTime = 0;
    public Timer timer = new Timer();
    public Boolean facebookLoggedIn = false;
    public Boolean facebookLoginDone = false;
    private boolean layoutListenerAdded = false;

    private void hideSystemUi() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    public void notifyNativeConnect() {
        runJs("onNativeConnect();");
    }

    public void sendNativeData(String data) {
        String escaped = data.replace("'", "{trk}").replace("\0", "{chr}");
        runJs("onNativeData('" + this.urlEncode(escaped) + "');");
    }

    public void initialize() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                deviceId = telephonyManager.getImei();
            } catch (SecurityException se) {
            }
            if (deviceId == null) {
                try {
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException se) {
                }
            }

            if (deviceId == null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId = telephonyManager.getMeid();
                    }

                } catch (SecurityException se) {
                }
            }

        } else {
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException se) {
            }
            if (deviceId == null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId = telephonyManager.getMeid();
                    }

                } catch (SecurityException se) {
                }
            }

        }
        if (deviceId == null) {
            deviceId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        }

        logDebug("Android_id:" + deviceId);
        webView = findViewById(R.id.webview);
        setupChatButtons();

        System.out.println("Android Id:" + deviceId);
        webView.loadUrl("file:///android_asset/www/index.html");
        System.out.println("Runed");
        disableChatMode();
        TextView textview = findViewById(R.id.chatview);
        textview.setMovementMethod(new ScrollingMovementMethod());
        Display display = getWindowManager().getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        addLayoutListener();

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                revokeFacebookPermissions();
            }

            @Override
            public void onError(FacebookException error) {
                showToast("Facebook API  - Login Error");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();


                facebookLoggedIn = accessToken != null && !accessToken.isExpired();

                if (facebookLoggedIn) {
                    String url = "http://www.gamehall.example/winphone/facebookLoginAdapter.php?access_token=" + accessToken.getToken();

                    String httpResult = httpGet(url);
                    try {
                        JSONObject jObject = new JSONObject(httpResult == null ? "" : httpResult);
                        if (jObject.has("err")) {
                            if (!"".equals(jObject.getString("err"))) {
                                showToast(jObject.getString("err"));
                            } else {
                                pushFacebookInfo(jObject, httpResult);
                            }
                        } else {
                            showToast("Hoş Geldiniz, " + jObject.getString("first_name") + " " + jObject.getString("last_name"));
                            facebookProfile = jObject;
                            facebookHash = jObject.getString("pass");
                            facebookInfo = httpResult;
                            facebookLoginDone = true;

                            pushFacebookInfo(jObject, httpResult);
                        }

                    } catch (JSONException e) {
                        showToast("Facebook Login Json error:" + e.getMessage());
                    }
                }

                System.out.println(accessToken.toString());
                revokeFacebookPermissions();
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean cdvInitFlag = extras.getBoolean("cdvStartInBackground", false);

            if (cdvInitFlag) {
                moveTaskToBack(true);
            }
        }


        hideSystemUi();
        getWindow().getDecorView().setSystemUiVisibility(8);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public boolean handleJsCall(WebView webView, String message) throws IOException {

        System.out.println("JSCalling:" + message);
        if (message.startsWith("backPressListen,,")) {
            backPressListening = true;
            return true;
        }
        if (message.startsWith("ajaxRequest")) {
            String parts[] = message.split(",,,");
            logDebug("ajaxRequest...." + parts[2]);

            ajaxRequest(parts[1], parts[2]);
            return true;
        }

        if (message.startsWith("chatModeOn,,")) {
            dispatchJsCommand(message);
            return true;
        }
        if (message.startsWith("chatModeOff,,")) {
            dispatchJsCommand(message);
            return true;
        }

        if (message.startsWith("openKeyboard,,")) {
            EditTextPreference editTextPreference = new EditTextPreference(activity);
            editTextPreference.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            return true;
        }

        if (message.startsWith("uploadAvatar,,")) {
            String[] parts = message.split(",,");
            avatarSource = parts[1];
            avatarToken = parts[2];
            avatarSession = parts[3];
            pickAvatarImage();
            return true;
        }

        if (message.startsWith("socket.")) {
            String[] parts = message.split(",,");
            System.out.println("Socket MESSAGE Com:" + parts[0]);

            if (parts[0].equals("socket.connect")) {
                System.out.println("Socket connect call");
                this.host = parts[1];
                this.port = Integer.parseInt(parts[2]);
                this.reconnectSocket();

                return true;
            }
            if (parts[0].equals("socket.send")) {
                System.out.println("Socket send call");
                sendData(parts[1]);

                return true;
            }

            if (parts[0].equals("socket.close")) {
                closeSocket();
                return true;
            }
        }
        if (message.startsWith("openLink,,")) {
            logDebug("Open Link:" + message);
            String data = message.substring(10, message.length());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            startActivity(browserIntent);
            return true;
        }

        if (message.startsWith("showReklam,,")) {
            String data = message.substring(12, message.length());

            this.adVideoName = data;
            dispatchJsCommand("openVideo:");
            return true;
        }


        if (message.startsWith("exitApp,,")) {
            super.onDestroy();
            finish();
            System.exit(0);
            return true;
        }

        if (message.startsWith("playSound,,")) {
            String sound = message.substring(11, message.length());

            AssetFileDescriptor descriptor = null;
            try {
                descriptor = getAssets().openFd("www/" + sound);
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }


            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                mediaPlayer.setVolume(1, 1);
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            mediaPlayer.start();

            return true;

        }

        if (message.startsWith("toast,,")) {
            showToast(message.substring(7));

            return true;
        }

        if (message.startsWith("onFacebookInfo,,")) {
            facebookInfo = message.substring(16, message.length());
            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(facebookInfo.replace('\"', '"'));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            String hash = md5Hex(md5Hex(md5Hex(md5Hex(jsonData.optString("id")))));
            System.out.println("Encode It: [hidden]");
            String result = postFaceInfo(facebookInfo, hash);
            System.out.println("Face response !!! : " + (result == null ? "null" : "[hidden]"));
            String codeResult = result == null ? "FAIL" : result.substring(0, 4).trim();

            if (!codeResult.equals("FAIL")) {

                facebookHash = result;

                evaluateJs("javascript:reset");


            } else {
                facebookHash = "";
                facebookInfo = "";
                evaluateJs("javascript:reset");
                showToast("Okey-Face Güvenlik şifresi alınamadı. Lütfen daha sonra tekrar deneyiniz");
            }

            return true;
        }

        if (message.startsWith("onFacebookHash,,")) {
            facebookHash = message.substring(16, message.length());

        }
        if (message.startsWith("gotoGame,,")) {
            backPressListening = false;
            evaluateJs("javascript:reset");
        }

        if (message.startsWith("faceLogin,,")) {
            this.loginWithFacebook();
        }
        return true;
    }

    public void pushFacebookInfo(JSONObject jObject, String httpResult) {
        WebView webView = findViewById(R.id.webview);

        webView.loadUrl("javascript:setKeyNo('" + this.deviceId + "');");
        webView.loadUrl("javascript:onFacebookInfo('" + httpResult.replace("'", "\\'") + "');");
        webView.loadUrl("javascript:onFacebookHash('" + facebookHash + "');");
        webView.loadUrl("javascript:startConnection();");
    }

    public void pickAvatarImage() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                Intent photoPickerIntent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, pickRequestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String postFaceInfo(String info, String hash) {

        String result = null;
        String request = "faceinfo=" + Uri.encode(info) + "&hash=" + hash;

        try {

            URL url = new URL("http://social.tileclub.example/okey_oyna/face_androidhandler.php");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");


            OutputStreamWriter writer = new OutputStreamWriter(
                    conn.getOutputStream());

            writer.write(request);

            writer.flush();
            writer.close();

            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader reader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();

            isr.close();
            reader.close();


        } catch (IOException e) {
        }
        return result;
    }


    // Server messages are terminated by a NUL character.
    public void processReceived(String data) {
        try {

            receiveBuffer = receiveBuffer + data;
            if (receiveBuffer.endsWith("\0")) {
                String[] messages = splitTokens(receiveBuffer, "\0");
                if (messages.length >= 1) {
                    for (int i = 0; i < messages.length; i++) {
                        try {
                            handleMessage(messages[i]);
                        } catch (ArrayIndexOutOfBoundsException exc) {
                            exc.printStackTrace();

                        }
                    }
                }
            }
            receiveBuffer = "";
        } catch (Exception exc) {
            exc.printStackTrace();


        }

    }

    public void onDataReceived(String data) {
        String endData = data.replace("\0", "{chr}");
        sendNativeData(endData);
        try {
            handleMessage(endData);
        } catch (ArrayIndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
        logDebug("Receive:" + endData);

    }


    public void handleMessage(String messageData) {
        if (!messageData.contains("||")) {
            return;
        }
        String message[] = splitTokens(messageData.trim(), "||");

        String command = message[0].trim();
        if (command.equals("30") && message[1].equals("1")) {
            String name = message[2];
            String text = message[4];
            addChatLine(decodeTurkish(name) + " : " + decodeTurkish(text));

        }
        if (command.equals("ping")) {
            sendData("pong||");
        }
        if (command.equals("47")) {
            addChatLine(decodeTurkish(message[1]));
        }
        if (command.equals("47x")) {
            String data = message[1].replace("<PARAM>", message[2]);
            addChatLine(decodeTurkish(data));
        }
        if (command.equals("39")) {
        }

        if (command.equals("11")) {
        }
    }

    public void removeGuest(String userName) {

    }

    public boolean dispatchJsCommand(String command) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                if (command.startsWith("chatModeOn,,")) {
                    enableChatMode();
                }
                if (command.startsWith("sendData,,")) {

                    sendData(command.substring(10));
                }
                if (command.startsWith("bufferCheck,,")) {
                    logDebug("runOnUi BUFFER CHECK BY TIMER");
                    new Handler().post(new Runnable() {
                        public void run() {
                            flushSendQueue();
                        }
                    });


                }
                if (command.startsWith("chatModeOff,,")) {
                    disableChatMode();
                }

                if (command.startsWith("addToChat:")) {
                    prependChatText(command.substring(10));
                }
                if (command.startsWith("addMisafir:")) {
                    addGuest(command.substring(11));
                }
                if (command.startsWith("remMisafir:")) {
                    removeGuest(command.substring(11));
                }
                if (command.startsWith("openVideo:")) {
                    showVideoAd();
                }
            }
        });

        return true;
    }


    public void sendChatText(String data) {
        sendData("15||1||" + encodeTurkish(data) + "||");
    }


    public synchronized int flushSendQueue() {

        if ((socket == null) || (!socket.isConnected())) {
            sendQueue.clear();
            return 1;
        }

        if (socket == null) {
            pendingBuffer = "";
            return 1;
        }
        if (!socket.isConnected()) {
            sendQueue.clear();
            return 1;
        }

        if (this.sendQueue.size() < 1) {
            return 1;
        }
        int counter = this.sendQueue.size();
        int status = 0;
        try {

            this.lastSendTime = System.currentTimeMillis() / 1000;

            for (int i = 0; i < counter; i++) {
                String data = this.sendQueue.get(0);
                logDebug("size[" + i + "] = " + this.sendQueue.get(0));
                if (data == "") {
                    status = 0;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        status = this.sendWithOutputStream(data);
                    } else {
                        status = this.sendWithDataStream(data);
                    }
                }
                if (status == 1) {
                    if (this.sendQueue.size() >= 1) {
                        this.sendQueue.remove(0);
                    }

                } else {
                    return 0;
                }

                if ((i >= counter) || (this.sendQueue.size() <= 0)) {
                    Thread.sleep(50);
                    return 1;
                }

            }
        } catch (Exception e) {
            showToast("sendDataBufferCheck:" + e.toString());

        }
        pendingBuffer = "";
        return 1;


    }

    public int sendWithOutputStream(String data) {

        Socket s = this.socket;
        OutputStream outToServer = null;
        logDebug("sendDataWithString:" + data);
        try {

            try {

                outToServer = s.getOutputStream();
            } catch (IOException e) {
                showToast("SendData err:" + e.toString());

                e.printStackTrace();
            }
            try {

                if (outToServer != null) {
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outToServer));
                    out.write(data + '\u0000');
                    out.flush();
                }
                return 1;
            } catch (IOException exc) {
                showToast(exc.toString());

                return 0;
            }
        } catch (Exception e) {
            showToast(e.toString());
            return 0;
        }

    }

    public int sendWithDataStream(String data) {

        if ((data != null) && (socket != null)) {
            try {
                logDebug("sendDataWithString1:" + data);

                DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());

                String str = data + '\u0000';
                byte[] raw = str.getBytes("UTF-8");
                outToServer.write(raw);
                outToServer.flush();

                writeBusy = false;
                return 1;

            } catch (IOException e) {
                showToast(e.toString());
            }
            return 0;
        } else {
            if (socket == null) {

                showToast("No connection");
            }
            writeBusy = false;
            return 1;

        }

    }

    public void setupChatButtons() {
        ImageView clearIcon = findViewById(R.id.clearbtn);
        ImageView closeBtn = findViewById(R.id.closebtn);

        Button mesajBtn1 = findViewById(R.id.messagebtn1);
        Button mesajBtn2 = findViewById(R.id.messagebtn2);
        Button mesajBtn3 = findViewById(R.id.messagebtn3);

        Button sendChatButton = findViewById(R.id.buttonchatsend);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logDebug("on click :" + view.getId());
                if (view.getId() == R.id.clearbtn) {
                    TextView tv = findViewById(R.id.chatview);
                    tv.setText("");
                }
                if (view.getId() == R.id.closebtn) {
                    disableChatMode();
                }
            }
        };

        clearIcon.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);

        mesajBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChatText("Tebrikler");
            }
        });
        mesajBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChatText("Seri Lütfen");
            }
        });
        mesajBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChatText("Bol Şans");
            }
        });

        sendChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TextView edit = findViewById(R.id.editchattext);
                    String data = edit.getText().toString();
                    if (data.length() >= 2) {
                        sendChatText(data);
                        edit.setText("");

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });


        EditText editText = findViewById(R.id.editchattext);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    TextView chatView = findViewById(R.id.chatview);
                    logDebug("LOST FOCUS");

                    chatView.setY(0);
                }
            }
        });
    }

    public void showVideoAd() {
        if (videoReady) {
        } else {
        }
    }

    public void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException exp) {
            }
            socket = null;
        }
    }

    public void reconnectSocket() {

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException exp) {
            }
            socket = null;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openConnection();
                System.out.println("OpenConnection call");
            }
        }, 0);


    }

    public void sendData(String data) {

        if (socket == null) {
            return;
        }
        if (socket.isClosed()) {
            notifyNativeClose();
            return;
        }

        sendQueue.add(data);
        flushSendQueue();

    }


    public String[] splitTokens(String text, String tokenStr) {
        StringTokenizer st = new StringTokenizer(text, tokenStr);
        List<String> list = new ArrayList<String>();

        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }

        return list.toArray(new String[list.size()]);
    }

    public void startBufferTimer() {


        timer.scheduleAtFixedRate(new TimerTask() {
                                      @Override
                                      public void run() {
                                          try {
                                              if (socket != null) {
                                                  long ts = System.currentTimeMillis() / 1000;

                                                  if ((ts - lastSendTime) >= 2) {
                                                      logDebug("send Data from TIMER");
                                                      dispatchJsCommand("bufferCheck,,1");

                                                  }
                                              }
                                          } catch (Exception exc) {

                                          }
                                      }
                                  }
                , 0, 1000);

    }

    public void showToast(String message) {
        final Context context = getApplicationContext();
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void logDebug(String message) {
        System.out.println(message);
    }

    public void openConnection() {
        wasConnected = false;
        sendQueue.clear();
        try {
            if (socket != null) {
                if (socket.isConnected()) {
                    wasConnected = true;
                    socket.close();
                    Thread.sleep(100);
                    socket = null;
                }
            }
        } catch (Exception ex) {
            logDebug("OpenConnection Exception:" + ex.toString());
        }

        pendingBuffer = "";
        System.out.println("openConnection :" + this.host + ":" + this.port);

        Thread readThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (socket == null) {
                        socket = new Socket(host, port);
                        socket.setTcpNoDelay(true);
                        socket.setKeepAlive(true);
                    }

                    InputStream inp = socket.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inp);
                    reader = new BufferedReader(isr);

                    System.out.println("Waiting... connection:");

                    notifyNativeConnect();

                    wasConnected = false;

                    char[] buffer = new char[bufferSize];

                    int read;

                    while ((read = MainActivity.this.reader.read(buffer)) != -1) {

                        if (read != -1) {
                            String data = new String(buffer).substring(0, read);

                            onDataReceived(data);
                        }

                        Thread.sleep(50);
                    }
                    notifyNativeClose();
                    closeSocket();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();

                    logDebug("Error:" + e.toString());
                    if (!wasConnected) {
                        showToast("Connection Problem:" + e.toString());

                    }
                    System.out.print(e);

                } catch (Exception e) {

                    e.printStackTrace();
                    System.out.print(e);
                    if (!wasConnected) {
                        showToast("Connection Problem:" + e.toString());

                    }
                }
                notifyNativeClose();
            }
        });
        readThread.start();
    }

    public String replaceText(String source, String fromData, String toData) {
        return source.replace(fromData, toData);
    }

    public void addGuest(String data) {
    }

    public void addChatLine(String messageData) {
        dispatchJsCommand("addToChat:" + messageData);
    }


    public void prependChatText(String text) {

        System.out.println(text);

        TextView chatView = findViewById(R.id.chatview);

        String txt = text + System.getProperty("line.separator") + chatView.getText().toString();
        chatView.setText(txt);

    }


    public void loginWithFacebook() throws IOException {

        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logIn(this, Arrays.asList("public_profile,email,user_friends"));
    }

    protected void addLayoutListener() {
        if (layoutListenerAdded) {
            return;
        }

        layoutRoot = findViewById(R.id.main_layout);
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        layoutListenerAdded = true;

    }

    public void enableChatMode() {
        chatMode = true;
        TextView chatView = findViewById(R.id.chatview);
        EditText editMessageView = findViewById(R.id.editchattext);
        Button sendBtn = findViewById(R.id.buttonchatsend);
        ImageView closeView = findViewById(R.id.closebtn);

        ImageView clearBtn = findViewById(R.id.clearbtn);
        Button mesajBtn1 = findViewById(R.id.messagebtn1);
        Button mesajBtn2 = findViewById(R.id.messagebtn2);
        Button mesajBtn3 = findViewById(R.id.messagebtn3);

        chatView.setY(screenHeight / 2);
        chatView.setVisibility(View.VISIBLE);
        editMessageView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.VISIBLE);
        clearBtn.setVisibility(View.VISIBLE);
        mesajBtn1.setVisibility(View.VISIBLE);
        mesajBtn2.setVisibility(View.VISIBLE);
        mesajBtn3.setVisibility(View.VISIBLE);

        chatView.setClickable(true);
        editMessageView.setClickable(true);
        closeView.setClickable(true);
        sendBtn.setClickable(true);
        clearBtn.setClickable(true);
        mesajBtn1.setClickable(true);
        mesajBtn2.setClickable(true);
        mesajBtn3.setClickable(true);

        editMessageView.requestFocus();
        logDebug("Chat a? go");

        showSoftKeyboard(editMessageView);

        hideSystemUi();

    }

    public void disableChatMode() {
        chatMode = false;
        TextView chatView = findViewById(R.id.chatview);
        EditText editMessageView = findViewById(R.id.editchattext);
        Button sendBtn = findViewById(R.id.buttonchatsend);
        ImageView closeView = findViewById(R.id.closebtn);
        editMessageView.clearFocus();
        ImageView clearBtn = findViewById(R.id.clearbtn);
        Button mesajBtn1 = findViewById(R.id.messagebtn1);
        Button mesajBtn2 = findViewById(R.id.messagebtn2);
        Button mesajBtn3 = findViewById(R.id.messagebtn3);


        clearBtn.setClickable(false);
        mesajBtn1.setClickable(false);
        mesajBtn2.setClickable(false);
        mesajBtn3.setClickable(false);

        chatView.setClickable(false);
        editMessageView.setClickable(false);
        closeView.setClickable(false);
        sendBtn.setClickable(false);


        chatView.setVisibility(View.INVISIBLE);
        editMessageView.setVisibility(View.INVISIBLE);
        closeView.setVisibility(View.INVISIBLE);
        sendBtn.setVisibility(View.INVISIBLE);

        clearBtn.setVisibility(View.INVISIBLE);
        mesajBtn1.setVisibility(View.INVISIBLE);
        mesajBtn2.setVisibility(View.INVISIBLE);
        mesajBtn3.setVisibility(View.INVISIBLE);


        hideKeyboard();
        hideSystemUi();

    }

    public void revokeFacebookPermissions() {
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    if (response.getError() == null && response.getJSONObject().getBoolean("success")) {
                        LoginManager.getInstance().logOut();
                    }
                } catch (JSONException e) {
                }
            }
        };
        GraphRequest deleteRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/permissions", new Bundle(), HttpMethod.DELETE, callback);
        deleteRequest.executeAsync();
    }


    public String decodeTurkish(String textData) {
        String source = textData;

        source = replaceText(source, "%C4%9F", "ğ");
        source = replaceText(source, "%C4%9E", "Ğ");
        source = replaceText(source, "%C3%BC", "ü");
        source = replaceText(source, "%C3%9C", "Ü");
        source = replaceText(source, "%C5%9F", "ş");
        source = replaceText(source, "%C5%9E", "Ş");
        source = replaceText(source, "%C4%B0", "İ");
        source = replaceText(source, "%C4%B1", "ı");
        source = replaceText(source, "%C3%B6", "ö");
        source = replaceText(source, "%C3%96", "Ö");
        source = replaceText(source, "%C3%A7", "ç");
        source = replaceText(source, "%C3%A9", "é");
        source = replaceText(source, "%C3%87", "Ç");

        source = replaceText(source, "%2A", "*");
        source = replaceText(source, "%2F", "/");
        source = replaceText(source, "%2E", ".");

        source = replaceText(source, "%3A", ":");
        source = replaceText(source, "%2C", ",");
        source = replaceText(source, "%3B", ";");

        source = replaceText(source, "%27", "'");
        source = replaceText(source, "%22", "" + '\"');
        source = replaceText(source, "%20", " ");
        source = replaceText(source, "%5F", "_");
        source = replaceText(source, "%2D", "-");
        source = replaceText(source, "%26", "&");
        source = replaceText(source, "%3D", "=");
        source = replaceText(source, "%3C", "<");
        source = replaceText(source, "%3E", ">");
        source = replaceText(source, "%2B", "+");
        source = replaceText(source, "%24", "$");
        source = replaceText(source, "%3F", "?");
        source = replaceText(source, "%21", "!");
        source = replaceText(source, "%E2%82%AC", "€");
        source = replaceText(source, "%23", "#");
        return source;
    }

    public String encodeTurkish(String textData) {
        String source = textData;
        source = replaceText(source, "ğ", "%C4%9F");
        source = replaceText(source, "Ğ", "%C4%9E");
        source = replaceText(source, "ü", "%C3%BC");
        source = replaceText(source, "Ü", "%C3%9C");
        source = replaceText(source, "ş", "%C5%9F");
        source = replaceText(source, "Ş", "%C5%9E");
        source = replaceText(source, "İ", "%C4%B0");
        source = replaceText(source, "ı", "%C4%B1");
        source = replaceText(source, "ö", "%C3%B6");
        source = replaceText(source, "Ö", "%C3%96");
        source = replaceText(source, "ç", "%C3%A7");
        source = replaceText(source, "Ç", "%C3%87");

        source = replaceText(source, "/", "%2F");
        source = replaceText(source, ".", "%2E");
        source = replaceText(source, ":", "%3A");
        source = replaceText(source, ",", "%2C");
        source = replaceText(source, ";", "%3B");
        source = replaceText(source, "'", "%27");
        source = replaceText(source, "" + '\"', "%22");
        source = replaceText(source, " ", "%20");
        source = replaceText(source, "_", "%5F");
        source = replaceText(source, "-", "%2D");
        source = replaceText(source, "&", "%26");
        source = replaceText(source, "=", "%3D");
        source = replaceText(source, "+", "%2B");

        return source;

    }


    public String urlEncode(String url) {

        try {

            url = URLEncoder.encode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {


            e.printStackTrace();

        }

        return url.replace("+", "%20");

    }

    public String httpGet(String url) {

        try {


            StringBuilder sb = new StringBuilder();
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (con.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()), 8192);
                String line;

                while ((line = br.readLine()) != null) {

                    sb.append(line);
                }
                br.close();
            }

            return sb.toString();

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

            return null;


        } catch (ClientProtocolException e) {

            e.printStackTrace();

            return null;

        } catch (IOException e) {

            e.printStackTrace();

            return null;

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && !data.equals(null)) {

            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String path = cursor.getString(columnIndex);
            cursor.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 100;
            options.outHeight = 100;
            options.inSampleSize = 1;
            Bitmap img = null;

            if (path != null) {
                img = BitmapFactory.decodeFile(path, options);
            } else {
                try {
                    InputStream input = getContentResolver().openInputStream(uri);
                    img = BitmapFactory.decodeStream(input, null, options);
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            img = Bitmap.createScaledBitmap(img, 100, 100, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            byte[] pictureArray = stream.toByteArray();

            String base64 = Base64.encodeToString(pictureArray, Base64.DEFAULT);
            System.out.println("Avatar selected report to JS:" + base64.length() + " Path:" + path + " Uri:" + uri.toString());
            String sub;
            sendAvatarStart();
            // The image is handed to the page in 50-character pieces.
            for (int i = 0; i <= 10000; i++) {
                int maxLen = 50;


                if (base64.length() < maxLen) {
                    sendAvatarPart(base64);
                    break;
                } else {
                    sub = base64.substring(0, maxLen);
                    base64 = base64.substring(maxLen, base64.length());
                }
                sendAvatarPart(sub);


            }
            sendAvatarEnd();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onBackPressed() {
        logDebug("ON BACK PESS");
        if (chatMode) {
            dispatchJsCommand("chatModeOff,,");
        } else {
            String message = "";
            if (backPressListening) {
                message = "reset";
                backPressListening = false;
                backPressState = "";
            } else {
                message = "onBackPress();";

            }
            runJs(message);
        }

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.fenvedex.okey",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash:", e.toString());
        }

        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ex) {

        }

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);


        jsInterface = new MyJavaScriptInterface(this);

        webView = findViewById(R.id.webview);


        webView.setWebViewClient(new MyWebViewClient());
        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        webChromeClient.mainActivity = this;
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setBuiltInZoomControls(false);


        webSettings.setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);


        webView.addJavascriptInterface(jsInterface, "android");
        webView.getSettings().setEnableSmoothTransition(true);
        webSettings.setAllowContentAccess(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.focusableViewAvailable(webView);

        webView.setPadding(0, 0, 0, 0);
        String databasePath = webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databasePath);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setInitialScale(0);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        MainActivity.this.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
        }

        deviceId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        deviceId = (android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));


        startBufferTimer();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 112);
        } else {
            deviceId = (android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (Exception ex) {
                logDebug("Set HardFlag Fail:" + ex.toString());
            }
            setupFacebookLogin();

            initialize();

        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();

        if (layoutListenerAdded) {
            layoutRoot.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(layoutListener);

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent photoPickerIntent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, pickRequestCode);
                }
                return;
            }
            case 112: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initialize();
                } else {
                    showToast("Oyuna giris yapabilmek icin erisim izni vermelisiniz");
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            }, 3000);
                }

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int sdkVersion = Build.VERSION.SDK_INT;
        String width = String.valueOf(webView.getWidth());
        String height = String.valueOf(webView.getHeight());


        String script = "onTouchMoveFromAndroid('" + x + "','" + y + "','" + width + "','" + height + "','" + sdkVersion + "');";

        this.runJs(script);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    public String fetchAndRespond(String url, String callback) {
        String body = null;

        try {


            StringBuilder sb = new StringBuilder();
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (con.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()), 8192);
                String line;

                while ((line = br.readLine()) != null) {

                    sb.append(line);
                }
                br.close();
            }

            body = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            body = null;


        } catch (ClientProtocolException e) {

            e.printStackTrace();

            body = null;

        } catch (IOException e) {

            e.printStackTrace();

            body = null;

        }
        if (body != null) {
            body = encodeTurkish(body);

            body = body.replace("'", "{trk}").replace("\0", "{chr}").replace("{chr}{chr}", "{chr}").replace("\"", "{trk2}").replace("\r", "").replace("\n", "{chr10}").replace("\t", "{chr9}");
        }

        if (!"".equals(callback)) {
            evaluateJs("javascript:onRequestResult('" + body + "','" + callback + "');");
        }
        return body;
    }

    public String ajaxRequest(String url, String callback) {
        String result = "";
        try {
            result = fetchAndRespond(url, callback);
        } catch (Exception exc) {
            showToast(exc.toString());

        }
        return result;
    }


    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ((TextView) view).setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        view.requestFocus();
        imm.showSoftInput(view, 0);
    }


    public void setupFacebookLogin() {

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                System.out.println("Face Login CANCEL");


            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("Face Login  error:" + facebookLoggedIn);
                showToast("Facebook API  - Login Error");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();
                facebookLoggedIn = accessToken != null && !accessToken.isExpired();
                System.out.println("Face Login Status:" + facebookLoggedIn);

                if (facebookLoggedIn) {

                    if (facebookLoginDone) return;
                    showToast("LoginOK:" + accessToken.getUserId());
                    String url = "http://www.gamehall.example/winphone/facebookLoginAdapter.php?access_token=" + accessToken.getToken();

                    String httpResult = httpGet(url);
                    try {
                        JSONObject jObject = new JSONObject(httpResult == null ? "" : httpResult);
                        if (jObject.has("err")) {

                            if (!"".equals(jObject.getString("err"))) {
                                showToast(jObject.getString("err"));
                            } else {
                                pushFacebookInfo(jObject, httpResult);
                            }
                        } else {
                            showToast("Welcome " + jObject.getString("first_name") + " " + jObject.getString("last_name"));
                            System.out.println("Facebook profile: [hidden]");
                            facebookProfile = jObject;
                            facebookLoginDone = true;
                            pushFacebookInfo(jObject, httpResult);
                            if (debugMode) {
                                logDebug("Log: [hidden]");
                                runJs("onFacebookInfo('" + facebookProfile.toString() + "');");
                                facebookLoginDone = true;
                            }



                        }

                    } catch (JSONException e) {
                        showToast("Facebook Login Json error:" + e.getMessage());
                    }


                } else {
                    revokeFacebookPermissions();
                }
                System.out.println("AccesTokenRead:" + accessToken.toString());

                revokeFacebookPermissions();

            }
        });
        LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
            @Override
            public void onError(Exception error) {
                logDebug("Login manager :" + error.toString());
            }

            @Override
            public void onFailure() {
                logDebug("Login manager Failure");
            }


            @Override
            public void onCompleted(AccessToken accessToken) {
                logDebug("Login manager Login retrivied");
            }
        });
    }


    public void sendAvatarEnd() {
        this.runJs("nativeAvatarPartEnd();");
    }

    public void sendAvatarPart(String part) {
        this.runJs("nativeAvatarPart(\"" + URLEncoder.encode(part) + "\");");
    }

    public void sendAvatarStart() {
        this.runJs("nativeAvatarPartStart();");
    }

    public void runJs(String script) {
        evaluateJs("javascript:" + script);
    }

    // "javascript:reset" reloads the start page; anything else is evaluated in the page.
    public boolean evaluateJs(String js) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                if (js.startsWith("javascript:reset")) {
                    webView.loadUrl("file:///android_asset/www/index.html");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl(js);
                }
            }
        });
        return true;
    }

    public void notifyNativeClose() {
        evaluateJs("javascript:onNativeClose();");
        dispatchJsCommand("chatModeOff,,");
    }


    class ClientThread implements Runnable {
        MainActivity mainActivity;

        @Override
        public void run() {

            try {
                InetAddress serverAddr = InetAddress.getByName(this.mainActivity.host);

                this.mainActivity.clientSocket = new Socket(serverAddr, this.mainActivity.port);

            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

    }


    public class ConnectTask extends AsyncTask<String, String, TcpClient> {
        MainActivity mainActivity;

        @Override
        protected TcpClient doInBackground(String... message) {

            this.mainActivity.tcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
                @Override
                public void onMessage(String message) {
                    publishProgress(message);
                }
            });
            this.mainActivity.tcpClient.serverAddress = this.mainActivity.host;
            this.mainActivity.tcpClient.serverPort = this.mainActivity.port;

            this.mainActivity.tcpClient.connect();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String passResponse = values[0].replace("\0", "{chr}");
            if (passResponse == "jsOnConnect") {
                Log.d("test", "CONNECTED jsOnConnect call");

                this.mainActivity.notifyNativeConnect();
            } else {
                this.mainActivity.sendNativeData(passResponse);
            }

            Log.d("test", "response " + values[0]);
        }
    }

    public class MyClientTask extends AsyncTask<Void, Void, Void> {
        String host;
        int port;
        String response;
        MainActivity mainActivity;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                this.mainActivity.socket = new Socket(host, port);

                this.mainActivity.socket.setKeepAlive(true);


                this.mainActivity.notifyNativeConnect();


                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream(1024);
                byte[] buffer = new byte[1024];

                int bytesRead;
                InputStream inputStream = this.mainActivity.socket.getInputStream();


                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                    String data = byteArrayOutputStream.toString("UTF-8");
                    this.mainActivity.processReceived(data);


                    this.mainActivity.sendNativeData(data);

                    this.mainActivity.logDebug("Data geldi:" + data);
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
                response = "UnknownHostException: " + e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                response = "IOException: " + e.toString();
            } finally {

                if (this.mainActivity.socket != null) {
                    try {
                        this.mainActivity.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    this.mainActivity.notifyNativeClose();
                }

            }

            return null;


        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {


        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (url.endsWith("/index.html")) {
                logDebug("Load OK2");
                view.loadUrl("javascript:setKeyNo('" + deviceId + "');");

                int version = Build.VERSION.SDK_INT;

                if (version == Build.VERSION_CODES.P)
                {
                    view.loadUrl("javascript:setAndroidVersion('" + version + "');");
                    view.loadUrl("javascript:loadSettings();");
                }
                if (!facebookInfo.isEmpty()) {
                    view.loadUrl("javascript:onFacebookInfo('" + facebookInfo.replace("'", "\\'") + "');");
                    System.out.println("Wallah cagirdim: [hidden]");
                }
                if (!facebookInfo.isEmpty()) {
                    view.loadUrl("javascript:onFacebookHash('" + facebookHash + "');");
                }

            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("file:///android_asset/") && !url.contains("..")) {
                view.loadUrl(url);
            } else {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    class MyWebView extends WebView {

        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int oldY = getScrollY();
                scrollTo(getScrollX(), getScrollY() + 1);
                scrollTo(getScrollX(), oldY);
            }
            return super.onTouchEvent(ev);
        }

        protected MyWebView() {
            super(null);
        }

    }

    public class MyJavaScriptInterface {

        private final Object lock = new Object();
        private StringBuilder pendingJs;

        MyJavaScriptInterface(Context context) {

        }

        @JavascriptInterface
        public void execJS(String expression) {
            synchronized (lock) {
                if (pendingJs == null) {
                    pendingJs = new StringBuilder();
                    pendingJs.append("javascript: ");
                }
                pendingJs.append(expression).append("; ");
            }
        }

        @JavascriptInterface
        public String getPendingJS() {
            synchronized (lock) {
                String res = pendingJs.toString();
                pendingJs.setLength(0);
                pendingJs.append("javascript: ");
                return res;
            }
        }

        @JavascriptInterface
        public void socketSend(String data) {
            sendQueue.add(data);
            flushSendQueue();
        }

        @Override
        @JavascriptInterface
        public String toString() {
            return super.toString();
        }

        @JavascriptInterface
        public void flushData() {
            flushSendQueue();
        }

        @JavascriptInterface
        public void confirm(String text) throws IOException {

            handleJsCall(findViewById(R.id.webview), text);

        }
    }


    public class MyWebChromeClient extends WebChromeClient {
        MainActivity mainActivity;

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            System.out.println(message);

            if (message.startsWith("backPressListen,,")) {
                this.mainActivity.backPressListening = true;
                result.cancel();
                return true;
            }
            if (message.startsWith("openKeyboard,,")) {
                final InputMethodManager imm = (InputMethodManager) this.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                result.cancel();


                return true;
            }
            if (message.startsWith("onFacebookInfo,,")) {
                view.loadUrl("file:///android_asset/www/index.html");
                this.mainActivity.facebookInfo = message.substring(16, message.length());
                result.cancel();
                return true;
            }
            if (message.startsWith("gotoGame,,")) {
                view.loadUrl("file:///android_asset/www/index.html");
                this.mainActivity.backPressListening = false;
                result.cancel();
                return true;
            }
            if (message.startsWith("onFacebookHash,,")) {
                this.mainActivity.facebookHash = message.substring(16, message.length());
                view.loadUrl("file:///android_asset/www/index.html");
                result.cancel();
                return true;

            }
            if (message.startsWith("go:")) {
                WebView webView = this.mainActivity.findViewById(R.id.webview);

                result.cancel();
                webView.loadUrl("http://social.tileclub.example/okey_oyna/step1.php");
                System.out.println("Navigate:" + message);
                return true;
            }

            new AlertDialog.Builder(this.mainActivity.activity)
                    .setTitle(message)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .create()
                    .show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {

            if (progress < 100) {
                this.mainActivity.backPressListening = true;
            }

        }
    }
}
