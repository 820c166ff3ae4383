/*
 * Sends one HTTP GET to a fixed server on its own thread and reports the outcome through a
 * ResultListener. Each constructor builds the query path for one CGI endpoint and sets requestType
 * (1 GetWAInfo, 4 MakeVerCode, 3 ReqResetPwd, 2 UserRegVC). It then calls startRequest, which
 * builds the URL and starts the thread. run calls configureConnection and then readResponse, folds
 * their step counters into resultCode and calls onResult once. On success it passes the
 * gb2312-decoded body and requestType; on failure it passes errorMessage and requestType*1000 +
 * resultCode.
 */
package com.downloader.net;

import com.velvozo.util.Md5;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class HttpRequestThread extends Thread {

    private URL url = null;
    private HttpURLConnection con;
    private String response;
    private int requestType;
    private ResultListener callback;
    private String errorMessage;
    private int resultCode;

    public HttpRequestThread(ResultListener callback) {
        this.callback = callback;

        String httpsvr = "api.service.example:82";
        StringBuilder sbPath = new StringBuilder();
        sbPath.append("cgi-bin/GetWAInfo?resulttype=xml&encoding=gb2312"); 
        
        requestType = 1;
        response = null;
        // callback, requestType and response are set before startRequest because it starts the
        // thread, and run reads them; every constructor keeps this order.
        startRequest(httpsvr, sbPath.toString());
    }

    public HttpRequestThread(String mdn, ResultListener callback) {
        this.callback = callback;

        String httpsvr = "api.service.example:82";
        StringBuilder sbPath = new StringBuilder();
        sbPath.append("cgi-bin/MakeVerCode?resulttype=xml&encoding=gb2312");
        sbPath.append("&mdn=" + encodeParam(mdn));
        requestType = 4;
        response = null;
        startRequest(httpsvr, sbPath.toString());
    }

    public HttpRequestThread(String name, String email, String mdn, ResultListener callback) {
        this.callback = callback;

        String httpsvr = "api.service.example:82";
        StringBuilder sbPath = new StringBuilder();
        byte[] tmpbts = null;
        try {
            tmpbts = name.getBytes("GBK");//gb2312            
        } catch (Exception e) {}
        String username = "";
        // Byte count exceeds char count only when name has multi-byte GBK characters. Then every
        // byte goes through encodeByte; otherwise the name is URL-encoded.
        if (tmpbts.length > name.length()) {
            String sn;
            for (int i = 0; i < tmpbts.length; i++)
            {
                sn = encodeByte(tmpbts[i]);
                username += sn;                                           
            }
        } else {
            username = encodeParam(name);
        }
        sbPath.append("cgi-bin/ReqResetPwd?resulttype=xml&encoding=gb2312"); 
        sbPath.append("&email=" + encodeParam(email) + "&username=" + username + "&mdn=" + encodeParam(mdn));
        
        requestType = 3;
        response = null;
        startRequest(httpsvr, sbPath.toString());
    }
    
    public HttpRequestThread(String name, String pwd, String email, String mdn, String verCode, ResultListener callback) {
        this.callback = callback;
        
        // The digest bytes are written as lowercase hex, two digits per byte: byte -1 becomes 255
        // and "ff", and byte 5 becomes "05".
        byte[] tmpbte = Md5.digest(pwd);
        String md5pwd = "";
        for (int i=0;i<tmpbte.length;i++) {
            int digest_i;
            if (tmpbte[i] < 0) {
                digest_i = 256 + tmpbte[i];
            }
            else {
                digest_i = tmpbte[i];
            }
            String hex_i = Integer.toHexString(digest_i);
            if (digest_i < 0x10) {
                md5pwd += "0" + hex_i;
            }
            else {
                md5pwd += hex_i;
            }
        }

        String httpsvr = "api.service.example:82";
        StringBuilder sbPath = new StringBuilder();
        
        byte[] tmpbts = null;
        try {
            // A fixed two-character text becomes four GBK bytes, each percent-encoded through
            // encodeByte; the result is sent as both province and city.
            tmpbts = new String("中国").getBytes("GBK");//gb2312            
        } catch (Exception e) {}
        
        String province = "";
        for(int i = 0; i < tmpbts.length; i++){
            String sn = encodeByte(tmpbts[i]);
            province += sn;
        }

        tmpbts = null;
        try {
            tmpbts = name.getBytes("GBK");//gb2312            
        } catch (Exception e) {}
        String username = "";        
        // The same choice as in the reset-password constructor applies: byte-wise encoding for
        // names with multi-byte GBK characters, URLEncoder otherwise.
        if (tmpbts.length > name.length()) {
            String sn;
            for (int i = 0; i < tmpbts.length; i++)
            {
                sn = encodeByte(tmpbts[i]);
                username += sn;                                           
            }
        } else {
            username = encodeParam(name);
        }
        
        sbPath.append("cgi-bin/UserRegVC?resulttype=xml&encoding=gb2312&mdn=" + encodeParam(mdn));
        sbPath.append("&username=" + username + "&password=" + md5pwd);
        sbPath.append("&email=" + encodeParam(email) + "&age=0&sex=0&job=3");
        sbPath.append("&province=" + province + "&city=" + province);
        sbPath.append("&brand=6&model=e71&ch_name=000&ch_branch_name=000&ver_code=" + encodeParam(verCode));        
        requestType = 2;
        response = null;
        startRequest(httpsvr, sbPath.toString());
    }

   /**
    * Returns 1 when the connection opens and the headers are set, and 2 when any of it throws,
    * including when startRequest left url null.
    */
   private int configureConnection() {
       int locoststep = 0;
       try {
           con = (HttpURLConnection) url.openConnection();
           locoststep++;   //// 1 ////
           con.setRequestProperty("Accept", "*/*");
           con.setRequestProperty("Accept-Language", "zh-cn");
           con.setRequestProperty("Accept-Encoding", "");
       } catch(Exception e) {
           e.printStackTrace();
           locoststep = 2;
       }
       
       return locoststep;
   }
   /**
    * ASCII bytes 0..0x7F come back as the character itself, unescaped; any other byte becomes %
    * plus the lowercase hex of its unsigned value, so byte -42 gives 214 and "%d6".
    */
   private static String encodeByte(byte bt) {
       if(bt >= 0 && bt <= 0x7F){
           byte[] charByte ={bt};
           String strTmp = new String(charByte);
           return strTmp;
       }
       
       int num;
       if(bt < 0){
           num = 256 + bt;
       } else {
           num = bt;
       }

       String snum = Integer.toHexString(num);
       String strTmp;
       if(num < 16){
           strTmp = "0" + snum;
       } else {
           strTmp = snum;
       }
       strTmp = "%" + strTmp;
       return strTmp;
   }


   /**
    * If encoding throws, the string is returned unencoded.
    */
   private static String encodeParam(String s) {
       try {
           return URLEncoder.encode(s, "GBK");
       } catch (Exception e) {
           return s;
       }
   }

   /**
    * A malformed URL leaves url null, but the thread still starts; configureConnection then
    * returns 2 and readResponse returns 1, so the failure code is requestType*1000 + 12.
    */
   private void startRequest(String httpsvr, String path) {
        try {
            String urlstr = "http://" + httpsvr + "/" + path;
            url = new URL("http://" + httpsvr+"/"+path);
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }
        start();
   }

   /**
    * Returns how far it got: 1 if connect throws, a value up to 8 if a later step throws, and
    * total+20 on success; on failure errorMessage is set and response stays null.
    */
   private int readResponse(){
       int locoststep = 1;
       DataInputStream dis = null;
       try {
           con.connect();
           locoststep++;// 2 //
           response = null;
           locoststep++;// 3 //
           InputStream is = con.getInputStream();
           locoststep++;// 4 //
           dis = new DataInputStream(is);
           locoststep++;// 5 //
           byte[] bytes = new byte[16];
           locoststep++;// 6 //
           int tmpRead = 0;
           // The body is collected in a 10240-byte buffer; a longer body makes arraycopy throw,
           // which lands in the catch at step 8 and reports failure.
           byte[] buf = new byte[1024*10];
           int total = 0;          
           int tryReadTimes = 0;
           locoststep = 8;  ////8////
           while (true) {
                tmpRead = dis.read(bytes);
                if (tmpRead > 0) {
                    System.arraycopy(bytes, 0, buf, total, tmpRead);
                    total += tmpRead;
                    continue;
                }
                // an empty read is retried, at most ten times per response
                if (tmpRead != 0 || ++tryReadTimes >= 10) {
                    break;
                }
                sleep(100);
           }

           locoststep++;// 9 //
           dis.close();
           locoststep = 11;// 11 //
           dis = null;
           // The body is decoded as gb2312, the same encoding every query path asks the server
           // for.
           response = new String(buf, 0, total, "gb2312");
           locoststep = total + 20;
       } catch(Exception e) {
           errorMessage = "不能连上网络";
           if(dis != null) {
               try{
                   dis.close();
               } catch(Exception e2) {
                   e2.printStackTrace();
               }
           }
       }
       return locoststep;
   }

   public final void run() {
       resultCode = 0;
       int locoststep = configureConnection();
       // For example, an opened connection (1) whose connect fails (1) gives 1 + 10 = 11, so a
       // type 4 request reports 4011; on success this code is not passed to the callback.
       resultCode = locoststep + readResponse() * 10;
       con = null;

       if(response != null) {
           String restr = "restr=" + response;
       }
       String runErr = "runerr=" + resultCode;

       if(callback != null) {
           if (response != null) {
               String trace = response + "[==" + requestType;
               callback.onResult(response, requestType);
           }
           else {
              String trace = errorMessage + "[==" + (requestType*1000 + resultCode);
              callback.onResult(errorMessage, requestType*1000 + resultCode);
           }
       }
   }
}
