/*
 * Sends encrypted data with the session ID to the server and interprets the asynchronous reply. A
 * JSON reply with code 0 carries a "data" field, which is decoded, decrypted with the stored key
 * and parsed into fields. After the echoed challenge matches, a zero result code passes field 8 to
 * managerCallback. Every other outcome goes to the BiResultCallback as a code, plus an optional
 * value.
 */
package aera.common;

import core.AuthUtils;
import core.CryptoSession;
import core.Encodings;

import net.ServerResponse;

import app.logging.Logger;
import app.logging.LoggerFactory;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONObject;

public class OnlineVerifier {
    /**
     * The logger is named after ServerInitializer, so output from this class appears under that
     * name.
     */
    public static Logger log = LoggerFactory.getLogger(ServerInitializer.class);

    public void verifyOnline(Context context, String sessionId, byte[] challenge, byte[] encData, Callback managerCallback, BiResultCallback callback) {
        log.debug("ponline:SID:" + sessionId);

        CryptoSession payload = new CryptoSession();
        payload.putBytes(-127, encData);
        payload.putString(1, sessionId);

        ErrorReporter.sendReport(context, sessionId, payload, new Callback() {
            public void onResponse(ServerResponse recvd) {
                log.debug("ponline:sendResult:" + recvd.getBody());
                try {
                    String responseStr = recvd.getBody();
                    JSONObject json = new JSONObject(responseStr);
                    // Local codes: 100 when "code" is missing, 101 for an OK reply lacking "data"
                    // or field 1, 103 for a challenge mismatch or a send failure, and 102 for any
                    // exception while handling the reply. Nonzero server codes pass through
                    // unchanged.
                    if(!json.has("code")){
                        log.info("Failed with no code: " + responseStr);
                        callback.accept(100, null);
                    }else{
                        int rc = json.getInt("code");
                        if(rc != 0){
                            callback.accept(rc, null);
                        }else{
                            if(!json.has("data")){
                                log.info("Protocol error: Ok but with no data: " + responseStr);
                                callback.accept(101, null);
                            }else{
                                String responseEnc = json.getString("data");
                                byte[] data = AuthUtils.decode(responseEnc);

                                AttestedKeyGenerator comp = new AttestedKeyGenerator();
                                // Any failure in decoding, decryption or parsing falls to the
                                // catch below and reports 102.
                                byte[] xdata = comp.decryptWithStoredKey(data);
                                CryptoSession xsession = CryptoSession.fromBytes(xdata);
                                byte[] originalChall = xsession.requireField(10).getData();
                                // Field 10 must echo the exact challenge bytes passed in; any
                                // difference reports 103 before the result code is read.
                                if(!Arrays.equals(challenge, originalChall)){
                                    callback.accept(103, null);
                                }else{
                                    if(!xsession.hasField(1)){
                                        callback.accept(101, null);
                                    }else{
                                        // the result code is carried in two bytes
                                        byte[] resultCodeData = xsession.getField(1).getData();
                                        // Example: bytes {0x01, 0x02} become {0, 0, 1, 2}, which
                                        // reads big-endian as 258. {0xFF, 0xFF} gives 65535, not
                                        // -1, and any bytes past the second are ignored.
                                        byte[] fixedArray = new byte[4];
                                        fixedArray[2] = resultCodeData[0];
                                        fixedArray[3] = resultCodeData[1];
                                        int resultCode = ByteBuffer.wrap(fixedArray).getInt();
                                        Integer resultValue = null;
                                        if(xsession.hasField(2)){
                                            byte[] resultVal = xsession.getField(2).getData();
                                            // Optional second value; it stays null when field 2 is
                                            // absent.
                                            resultValue = Encodings.toInt(resultVal);
                                        }
                                        if(resultCode != 0) {
                                            callback.accept(resultCode, resultValue);
                                        }else{
                                            // On success, only managerCallback is called; callback
                                            // is not, and any field 2 value is dropped.
                                            byte[] regEnc = xsession.getField(8).getData();
                                            managerCallback.apply(regEnc);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    log.info("Failed to handle verifyResponse: " + e2);
                    callback.accept(102, null);
                }
            }

            @Override
            public void apply(Object arg) {
                onResponse((ServerResponse) arg);
            }
        }, new Callback() {
            public void onFailure(Exception error) {
                log.debug("Sending failed", error);
                // A transport failure shares code 103 with a challenge mismatch.
                callback.accept(103, null);
            }

            @Override
            public void apply(Object arg) {
                onFailure((Exception) arg);
            }
        });
    }

}
