/*
 * Shows a waiting count and a per-person time for the place name passed in the launching intent,
 * and lets the user send requests that change them on a server. Each tap sets the mode field to a
 * number from 1 to 5 and calls getJson. getJson copies that mode into a background task, which
 * POSTs the mode and place name as form data and returns the trimmed response body on the UI
 * thread. showResult parses that JSON and, depending on its result code, refreshes some of the
 * text views or shows a toast. The parsed numbers are kept in fields because the bt2 and bt4
 * handlers read them to decide whether to send a request.
 */
package com.velvetia.votealimmgr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingActivity extends AppCompatActivity {
    Button bt1, bt2, bt3, bt4;
    ImageView mImgView8;
    Animation aniRotate;
    TextView tvnum,tvtime,tvplace,tvnumtime;
    /**
     * Last values read from the response as strings; they are shown as they are in tvnum and
     * tvnumtime.
     */
    private String numofwaiting, timeofwaiting;
    String  voteplacename = "";
    /**
     * Parsed copies of the two strings above. They start at 0, so bt2 and bt4 do nothing until a
     * response with positive values has been handled.
     */
    int nnumofwaiting = 0;
    int ntimeofwaiting = 0;
    /**
     * Request code sent to the server: 1 to refresh, 2 to 5 from bt1 to bt4. A GetJSON reads it
     * when it is built, so it must be set before getJson is called.
     */
    int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);

        // The launching intent is expected to carry a voteplacename extra; this name is
        // URL-encoded into every request.
        voteplacename = getIntent().getExtras().getString("voteplacename");
        Log.d(getClass().getName(), "Heloo  [onCreate] -------------voteplacename " + voteplacename);

        tvnum = (TextView) findViewById(R.id.tvnum);
        tvtime = (TextView) findViewById(R.id.tvtime);
        tvplace = (TextView) findViewById(R.id.tvplace);
        tvnumtime = (TextView) findViewById(R.id.tvnumtime);

        tvplace.setText(voteplacename);
        // The first load uses mode 1, which is the same request a tap on tvnum sends.
        mode = 1;
        getJson("http");

        tvnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 1;
                getJson("http");
            }
        });

        tvplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the place name opens LoginActivity and finishes this screen, so pressing
                // back does not return here.
                Intent intent = new Intent(WaitingActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });



        bt1 = (Button) findViewById(R.id.bt01);
        bt2 = (Button) findViewById(R.id.bt02);
        bt3 = (Button) findViewById(R.id.bt03);
        bt4 = (Button) findViewById(R.id.bt04);

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 2;
                getJson("http");
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent only while the last handled response reported a positive waiting count.
                if(nnumofwaiting>0){
                    mode = 3;
                    getJson("http");}
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 4;
                getJson("http");
            }
        });
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent only while the last handled response reported a positive per-person time.
                if(ntimeofwaiting>0) {
                    mode = 5;
                    getJson("http");
                }
            }
        });




    }

    /**
     * Starts one new GetJSON task per call. Several quick taps can put several requests in flight,
     * and their results are applied in whatever order they finish.
     */
    private void getJson(final String url) {
        Log.d(getClass().getName(), "Heloo SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS4444444444444444444444444444444444");
        class GetJSON extends AsyncTask<String, Void, String> {
            /**
             * Copies mode when the task is created, so a tap that changes the field while this
             * request runs does not change what this task sends.
             */
            final int mode = WaitingActivity.this.mode;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Runs off the UI thread. It opens a POST with 5-second connect and read timeouts,
             * writes the form body, then reads whichever stream matches the status code. Any
             * exception, including a timeout, gives null.
             */
            @Override
            protected String doInBackground(String... strings) {
                Log.d(getClass().getName(), "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
                try {
                    URL url = new URL("http://waiting-server.example/votealim/getwaitingdatamgr.php");

                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setDefaultUseCaches(false);
                    httpConn.setDoInput(true);
                    httpConn.setDoOutput(true);
                    httpConn.setRequestMethod("POST");
                    httpConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                    httpConn.setRequestProperty("USER-AGENT", "Mozill/5.0");
                    httpConn.setReadTimeout(5000);
                    httpConn.setConnectTimeout(5000);
                    httpConn.connect();
                    Log.d(getClass().getName(), "Heloo Sub2  ----- 5");
                    StringBuffer temp = new StringBuffer();
                    // The body looks like mode=2&voteplacename=..., and only the place name goes
                    // through URLEncoder since mode is an int.
                    temp.append("mode").append("=").append(mode).append("&");
                    temp.append("voteplacename").append("=").append(URLEncoder.encode(voteplacename, "UTF-8"));

                    OutputStreamWriter outStream = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
                    PrintWriter writer = new PrintWriter(outStream);
                    writer.write(temp.toString());
                    // Flushing pushes the body out; getResponseCode below then waits for the
                    // server's reply.
                    writer.flush();

                    Log.d(getClass().getName(), "Heloo  [doInBackground] -----   sgId : " + voteplacename+" mode "+mode);

                    int responseStatusCode = httpConn.getResponseCode();
                    InputStream inputStream;
                    // A non-200 body is still returned as a result, so showResult will try to
                    // parse it as JSON and may end in its catch.
                    if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                        inputStream = httpConn.getInputStream();
                    } else {
                        inputStream = httpConn.getErrorStream();
                    }

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder sb = new StringBuilder();
                    Log.d(getClass().getName(), "Heloo Sub2   ----- 7");
                    String line = null;
                    // readLine drops line breaks, so a multi-line body is joined into one string;
                    // this does not affect JSON parsing.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bufferedReader.close();
                    Log.d(getClass().getName(), "Heloo Sub2   ----- " + sb.toString().trim());
                    return sb.toString().trim();
                } catch (Exception e) {
                    Log.d(getClass().getName(), "Heloo Sub2   ----- " + e.toString().trim());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                Log.d(getClass().getName(), "Heloo [onPostExecute]  result : " + s);
                if (s != null) {
                    showResult(s);
                } else {
                    Toast.makeText(getApplicationContext(), "다시 시도 하세요", Toast.LENGTH_LONG).show();
                }
            }
        }
        GetJSON gj = new GetJSON();
        gj.execute(url);
    }




    /**
     * Dispatches on the string field result. Codes 1, 2, 4, 6 and 8 reread countofwaiting and
     * timeofwaiting and update the fields. Codes 3, 5, 7 and 9 show the same toast as a failed
     * request, and any other code shows a different toast.
     */
    public void showResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String Result = jsonObject.getString("result");

            if (Result.equals("1")) {
                numofwaiting = jsonObject.getString("countofwaiting");
                timeofwaiting = jsonObject.getString("timeofwaiting");
                nnumofwaiting = Integer.valueOf(numofwaiting);
                ntimeofwaiting = Integer.valueOf(timeofwaiting);
                // The total wait is the count times the per-person time. For example,
                // countofwaiting 4 and timeofwaiting 3 give 12 in tvtime.
                int ttimeofwaiting = nnumofwaiting * ntimeofwaiting;
                Log.d(getClass().getName(), "Heloo  -----------------    numofwaiting" + numofwaiting);
                tvnum.setText(numofwaiting);
                tvtime.setText(String.valueOf(ttimeofwaiting));
                tvnumtime.setText(timeofwaiting);
            } else if (Result.equals("2")) {
                numofwaiting = jsonObject.getString("countofwaiting");
                timeofwaiting = jsonObject.getString("timeofwaiting");
                nnumofwaiting = Integer.valueOf(numofwaiting);
                ntimeofwaiting = Integer.valueOf(timeofwaiting);
                int ttimeofwaiting = nnumofwaiting * ntimeofwaiting;
                Log.d(getClass().getName(), "Heloo  -----------------    numofwaiting" + numofwaiting);
                tvnum.setText(numofwaiting);
                tvtime.setText(String.valueOf(ttimeofwaiting));
            } else if (Result.equals("3")) {
                Toast.makeText(getApplicationContext(), "다시 시도 하세요", Toast.LENGTH_LONG).show();
            } else if (Result.equals("4")) {
                numofwaiting = jsonObject.getString("countofwaiting");
                timeofwaiting = jsonObject.getString("timeofwaiting");
                nnumofwaiting = Integer.valueOf(numofwaiting);
                ntimeofwaiting = Integer.valueOf(timeofwaiting);
                int ttimeofwaiting = nnumofwaiting * ntimeofwaiting;
                Log.d(getClass().getName(), "Heloo  -----------------    numofwaiting" + numofwaiting);
                tvnum.setText(numofwaiting);
                tvtime.setText(String.valueOf(ttimeofwaiting));
            } else if (Result.equals("5")) {
                Toast.makeText(getApplicationContext(), "다시 시도 하세요", Toast.LENGTH_LONG).show();
            } else if (Result.equals("6")) {
                numofwaiting = jsonObject.getString("countofwaiting");
                timeofwaiting = jsonObject.getString("timeofwaiting");
                nnumofwaiting = Integer.valueOf(numofwaiting);
                ntimeofwaiting = Integer.valueOf(timeofwaiting);
                int ttimeofwaiting = nnumofwaiting * ntimeofwaiting;
                Log.d(getClass().getName(), "Heloo  -----------------    numofwaiting" + numofwaiting);
                tvtime.setText(String.valueOf(ttimeofwaiting));
                tvnumtime.setText(timeofwaiting);
            } else if (Result.equals("7")) {
                Toast.makeText(getApplicationContext(), "다시 시도 하세요", Toast.LENGTH_LONG).show();
            } else if (Result.equals("8")) {
                numofwaiting = jsonObject.getString("countofwaiting");
                timeofwaiting = jsonObject.getString("timeofwaiting");
                nnumofwaiting = Integer.valueOf(numofwaiting);
                ntimeofwaiting = Integer.valueOf(timeofwaiting);
                int ttimeofwaiting = nnumofwaiting * ntimeofwaiting;
                Log.d(getClass().getName(), "Heloo  -----------------    numofwaiting" + numofwaiting);
                tvtime.setText(String.valueOf(ttimeofwaiting));
                tvnumtime.setText(timeofwaiting);
            } else if (Result.equals("9")) {
                Toast.makeText(getApplicationContext(), "다시 시도 하세요", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(getApplicationContext(), "존재하지않거나 서비스중이 아닙니다.", Toast.LENGTH_LONG).show();
            }


        } catch (JSONException | NumberFormatException e) {
            // A missing key, a body that is not JSON, or a non-numeric count lands here. Fields
            // assigned before the failure keep their new values.
            Toast.makeText(getApplicationContext(), "다시 시도 하세요", Toast.LENGTH_LONG).show();
        }
    }


}
