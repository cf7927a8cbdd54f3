/*
 * Receives Firebase push messages meant for the signed-in user and applies them to the app's
 * static state. Type 1 calls Main.checkBalanceOperation, type 2 logs out, type 3 reloads
 * parameters, and type 4 adds, updates or removes an ad in the user's ad list from an XML payload.
 * When Main is not active, types 1 to 3 set flags instead, on Main or on a printing sale fragment,
 * for later handling. handleIntent turns an incoming intent with extras into a RemoteMessage and
 * calls onMessageReceived itself. Any failure is caught and shown as a toast on the main thread.
 */
package com;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrario.Main;

import entity.Ad_Entity;

import fragment.DirectTopUp;
import fragment.OnlineSales;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import utility.C;
import utility.Utility;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void handleIntent(Intent intent) {
        // Each extra is copied as its toString() into the message data, and the framework's own
        // handling is skipped. With no extras, or if any step throws (for example on an extra
        // whose value is null), super.handleIntent processes the intent instead.
        try {
            if (intent.getExtras() != null) {
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");
                for (String key : intent.getExtras().keySet()) {
                    builder.addData(key, intent.getExtras().get(key).toString());
                }
                onMessageReceived(builder.build());
            } else {
                super.handleIntent(intent);
            }
        } catch (Exception e) {
            super.handleIntent(intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        try {
            Log.d("notification", "received");
            // UserID and NotificationType must be present. getString throws JSONException when
            // either is missing, and the catch below turns that into a toast. A message for
            // another user than the one signed in changes nothing.
            JSONObject json = new JSONObject(remoteMessage.getData());
            String UserID = json.getString("UserID");
            String NotificationType = json.getString("NotificationType");
            if (C.current_user == null || !UserID.equals(C.current_user.getID())) {
                return;
            }
            if (NotificationType.trim().equalsIgnoreCase("1")) {

                // The balance check runs now only when Main is active, is not loading parameters
                // and the user has function ID "14". An inactive Main gets BnotificationRecev set
                // instead, and an active Main that is loading parameters gets neither.
                if (C.current_user != null && Main.isActive && !Main.LoadingParams && Utility.checkPermission("14", C.current_user)) {
                    Main.checkBalanceOperation();
                } else if (C.current_user != null && !Main.isActive && Utility.checkPermission("14", C.current_user)) {
                    Main.BnotificationRecev = true;
                }

            } else if (NotificationType.trim().equalsIgnoreCase("2")) {
                // Logs out at once when Main is active; otherwise it sets LnotificationRecev for
                // later.
                if (C.current_user != null && Main.isActive) {
                    Main.doLogout();
                } else if (C.current_user != null && !Main.isActive) {
                    Main.LnotificationRecev = true;
                }

            }
            // parameters changed: reload them unless a sale is being printed
            else if (NotificationType.trim().equalsIgnoreCase("3")) {
                Fragment currentFragment = Main.getVisibleFragment();

                // Class.toString() gives "class " followed by the full name, so these strings
                // match exactly the OnlineSales and DirectTopUp fragments in package fragment.
                String fragmentTag = currentFragment.getClass().toString();
                if (C.current_user != null && Main.isActive && (!fragmentTag.equals("class fragment.OnlineSales") && !fragmentTag.equals("class fragment.DirectTopUp"))) {
                    Main.LoadParameters();

                } else if (C.current_user != null && !Main.isActive) {
                    Main.LPnotificationRecev = true;

                } else if (C.current_user != null && Main.isActive && fragmentTag.equals("class fragment.OnlineSales")) {
                    if (!OnlineSales.isPrinting) {
                        Main.LoadParameters();
                    } else {
                        OnlineSales.LPnotificationRecev = true;
                    }

                } else if (C.current_user != null && Main.isActive && fragmentTag.equals("class fragment.DirectTopUp")) {
                    if (!DirectTopUp.isPrinting) {
                        Main.LoadParameters();
                    } else {
                        DirectTopUp.LPnotificationRecev = true;
                    }
                }
            } else if (Main.user_Entity != null && C.current_user != null) {
                if (NotificationType.trim().equalsIgnoreCase("4")) {
                    String data = json.getString("Data");
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // Parsing fails on any DOCTYPE declaration when the parser supports this
                        // feature; if it does not, the exception is ignored and parsing goes on
                        // without it.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // feature not supported by this parser
                    }
                    DocumentBuilder db = factory.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(data));
                    Document doc = db.parse(inStream);
                    // Each field is the text of the first child of the first element with that
                    // tag. A missing tag gives a null item, and the resulting exception ends in
                    // the toast below, so every tag must be present even for a removal.
                    Node action = doc.getElementsByTagName("Action").item(0).getChildNodes().item(0);
                    String sAction = action.getNodeValue();

                    Ad_Entity ad = new Ad_Entity();
                    ad.setID(doc.getElementsByTagName("AdID").item(0).getChildNodes().item(0).getNodeValue());
                    ad.setType(doc.getElementsByTagName("AdType").item(0).getChildNodes().item(0).getNodeValue());
                    ad.setUrl(doc.getElementsByTagName("AdPath").item(0).getChildNodes().item(0).getNodeValue());
                    ad.setDuration(doc.getElementsByTagName("AdDiplayingDuration").item(0).getChildNodes().item(0).getNodeValue());
                    ad.setStart_date(doc.getElementsByTagName("AdStartDate").item(0).getChildNodes().item(0).getNodeValue());
                    ad.setEnd_date(doc.getElementsByTagName("AdEndDate").item(0).getChildNodes().item(0).getNodeValue());
                    ad.setActive(doc.getElementsByTagName("AdIsActive").item(0).getChildNodes().item(0).getNodeValue().trim().equalsIgnoreCase("1"));
                    ad.setPlayAudio(doc.getElementsByTagName("AdAudio").item(0).getChildNodes().item(0).getNodeValue().trim().equalsIgnoreCase("1"));
                    ad.setSwiping(doc.getElementsByTagName("AdSwiping").item(0).getChildNodes().item(0).getNodeValue().trim().equalsIgnoreCase("1"));

                    // Adding appends without checking for an existing ID, so the same ad can be
                    // listed twice.
                    if (sAction.equalsIgnoreCase("1")) {
                        // Add AD

                        Main.user_Entity.getAds().add(ad);

                    } else if (sAction.equalsIgnoreCase("2")) {
                        // Update AD

                        for (int i = 0; i < Main.user_Entity.getAds().size(); i++) {
                            if (Main.user_Entity.getAds().get(i).getID().equalsIgnoreCase(ad.getID())) {
                                Main.user_Entity.getAds().set(i, ad);
                                break;
                            }
                        }
                    } else if (sAction.equalsIgnoreCase("3")) {
                        // Remove AD
                        for (int i = 0; i < Main.user_Entity.getAds().size(); i++) {
                            if (Main.user_Entity.getAds().get(i).getID().equalsIgnoreCase(ad.getID())) {
                                Main.user_Entity.getAds().remove(i);
                                break;
                            }
                        }
                    }
                }
            }


        } catch (final Exception e) {
            // The toast is posted to the main looper because this method can run off the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utility.showToast(getApplicationContext(), e.getMessage());
                }
            });
            e.printStackTrace();
        }


    }
}
