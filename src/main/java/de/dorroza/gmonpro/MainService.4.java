package de.dorroza.gmonpro;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import com.google.android.gms.location.LocationListener;

import es.dmoral.toasty.Toasty;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service implements LocationListener {
    int permission_coarse_location;
    Timer timer;
    TimerTask timerTask;
    private final IBinder myBinder = new MyLocalBinder();
    TelephonyManager tm,tm2,tm3;
   public int getCell2Bearing() /*Calc Cell Bearing*/{

        // Returns -1 when cell2_distance holds fewer than two values. A negative bearing is moved
        // into 0..360, so -45 becomes 315 before rounding.
        if( cell2_distance.length>1){
            float cdegree = cell2_distance[1];
            if (cdegree < 0) {
                cdegree = cdegree+360;
            }
            cdegree=Math.round (cdegree);
            return (int)cdegree;
        }
        return -1;
    }
    public int getCell2Direction(){
       /*Calc direction from geo bearing*/
        if (getFusedSpeed() < 6) {
            // Below speed 6 the geoBearing field is used as the reference instead of the fused
            // bearing. A single +360 is enough while both values are in 0..360. For example, a
            // cell at 30 with a heading of 300 gives -270, which becomes 90.
            int cbear=getCell2Bearing()-geoBearing;
            if(cbear<0){ cbear=cbear+360;}
            return cbear;
        }
        else {
            int cbear=getCell2Bearing()-getFusedBearing();
            if(cbear<0){ cbear=cbear+360;}
            return cbear;
        }
    }
    float[] cell_compass;
    float[] cell2_compass;
    float degree;
    private float currentDegree = 0f;
    private float currentDegree2 = 0f;
    float[] cell2_distance;
    boolean isBackwards;
    public float[] getCellCompass(){
        degree=getCellDirection();
        if(isBackwards){  if (getFusedSpeed() >= 6 ){
            /*reverse if backwards*/
            if (degree >= 180.0) { degree = degree-180.0f; }else { degree = degree+180.0f; }
            }
        }
        /*Fix Turnover from 360 to 0 and Backwards */
        float c =Math.min(degree,currentDegree);
        // When the new heading and the previous one differ by more than 180, one end of the pair
        // is shifted by 360 so the turn goes the short way. From 350 to 10, the pair is [350,
        // 370]; from 10 to 350, it is [370, 350].
        if( Math.abs(degree-currentDegree) >180){if(c==currentDegree){ cell_compass[0]= currentDegree+ 360f; cell_compass[1]= degree; }else{cell_compass[0]= currentDegree; cell_compass[1]= degree+ 360f;}}
        else { /*Setze Strahl Von Aktuelle Position in Richtung Cell*/
            cell_compass[0]= currentDegree;   cell_compass[1]= degree;
        }     currentDegree = degree;
        return cell_compass;
    }
    public float[] getCell2Compass(){
        degree=getCell2Direction();
        // When isBackwards is set, the heading is only flipped by 180 at fused speed 6 or more.
        // The result stays within 0..360.
        if(isBackwards){  if (getFusedSpeed() >= 6 ){
            /*reverse if backwards*/
            if (degree >= 180.0) { degree = degree-180.0f; }else { degree = degree+180.0f; }
        }
        }
        /*Fix Turnover from 360° to 0° and Backwards */
        float c =Math.min(degree,currentDegree2);
        // Same short-way rule as getCellCompass, kept in currentDegree2 so the two needles do not
        // share state. currentDegree2 keeps the plain, unshifted heading, so the next call
        // compares against a 0..360 value.
        if( Math.abs(degree-currentDegree2) >180){
            if(c==currentDegree2){/*turn clock wise first*/
                cell2_compass[0]= currentDegree2+ 360f;
                cell2_compass[1]= degree; }else{ /*turn down clock wise first*/
                cell2_compass[0]= currentDegree2;
                cell2_compass[1]= degree+ 360f;}}
        else { /*Setze Strahl Von Aktuelle Position in Richtung Cell*/
            cell2_compass[0]= currentDegree2;
            cell2_compass[1]= degree;
        }     currentDegree2 = degree;
        return cell2_compass;
    }
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM/dd/yyyy", Locale.US);
        String currentDateTime="";
        if (permission_coarse_location == (PackageManager.PERMISSION_GRANTED)) {
            currentDateTime = tm.getCallState() + "";
        }
        currentDateTime = tm.getAllCellInfo().toString();
        return currentDateTime;
    }

    @Override
    public IBinder onBind(Intent intent) { return myBinder; }
    public int getEcNo(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ecno=");
        // Returns Integer.MAX_VALUE when the key is absent, sits at index 0, or its value cannot
        // be parsed. The value runs up to the next space, so a value at the very end of the string
        // also gives MAX_VALUE.
        if (position > 0) { try {name = name.substring(position, name.length()); value = Integer.parseInt(name.substring(5, name.indexOf(" "))); } catch (Exception nfe) { } }
        return value; }
    public int getRssnr(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("rssnr=");
        if (position > 0) { try {name = name.substring(position, name.length()); value = Integer.parseInt(name.substring(6, name.indexOf(" "))); } catch (Exception nfe) { } }
        return value; }
    public int getRssi(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("rssi=");
        if (position > 0) { try {name = name.substring(position, name.length()); value = Integer.parseInt(name.substring(5, name.indexOf(" "))); } catch (Exception nfe) { } }
        return value; }
    public int getBer(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ber=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(4, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getRscp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("rscp=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(5, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getRsrq(String name) { int value = Integer.MAX_VALUE;
        // The leading space stops a longer key that merely ends in rsrq= from matching. position +
        // 1 skips that space before the 5-character key is cut off.
        int position = name.indexOf(" rsrq=");
        if (position > 0) { try {name = name.substring(position + 1, name.length());value = Integer.parseInt(name.substring(5, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getSsRsrq(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ssRsrq = ");
        // These keys use the "key = value" layout. The offset is the key length including both
        // spaces, 9 here and 10 for the csi variants.
        if (position > 0) { try {name = name.substring(position + 9, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getCsiRsrq(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("csiRsrq = ");
        if (position > 0) { try {name = name.substring(position + 10, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public String getRPlmn(String name) { String value ="--";
        // Takes the key plus the six characters after it and keeps only digits, so "rRplmn=26201 "
        // gives "26201". A missing key makes indexOf return -1, substring throws, and "--" is
        // returned.
        try {name = name.substring(name.indexOf("rRplmn="), name.indexOf("rRplmn=")+7+6).replaceAll("\\D+","");value=name;} catch (IndexOutOfBoundsException nfe) { }
        return value; }

    public int getSsRsrp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ssRsrp = ");
        if (position > 0) { try {name = name.substring(position + 9, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getCsiRsrp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("csiRsrp = ");
        if (position > 0) { try {name = name.substring(position + 10, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getSsSinr(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ssSinr = ");
        if (position > 0) { try {name = name.substring(position + 9, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getCsiSinr(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("csiSinr = ");
        if (position > 0) { try {name = name.substring(position + 10, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getRsrp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf(" rsrp=");
        if (position > 0) {   try {name = name.substring(position + 1, name.length());value = Integer.parseInt(name.substring(5, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }

    public String band2Freq(String name) {
        String value = "--";
        // Returns the text before the first space. It returns "--" when there is no space or the
        // string starts with one.
        int position = name.indexOf(" ");
        if (position > 0) {
            try {
                value = name.substring(0, position);
            } catch (Exception nfe) {
                value = "FF";
            }
        }
        return value;
    }

    public int getCqi(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("cqi=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(4, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getTa(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ta=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(3, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }

    SimData Sim1;SimData Sim2;SimData Sim3;
    TelephonyManager tm1;
    public void getSimStates() {
        Sim1.state = tm1.getSimState();
        Sim2.state = tm2.getSimState();
        Sim3.state = tm3.getSimState();
    }
    CellData CellDataS1BS;CellData CellDataS2BS;  CellData CellDataS3BS;
    public void getSimData() {
        try {
            // Entries are mapped by list position, not by SIM slot, so Sim1 is the first active
            // subscription whatever its slot. Any entry after the third is ignored.
            List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
            if (subscription != null) {simcards = subscription.size();
                for (int i = 0; i < subscription.size(); i++) {
                    SubscriptionInfo info = subscription.get(i);
                    if (i == 0) {
                        try { Sim1.carriername = info.getCarrierName().toString(); }catch(NullPointerException e){Sim1.carriername="--"; }
                        try { Sim1.displayname =info.getDisplayName().toString(); }catch(NullPointerException e){Sim1.displayname="--"; }
                        Sim1.subid= info.getSubscriptionId();
                        Sim1.mcc=str_check(info.getMcc(),1);
                        Sim1.mnc=str_check(info.getMnc(),2);
                        Sim1.countryiso=info.getCountryIso();
                        Sim1.slotid=info.getSimSlotIndex();
                        Sim1.number=info.getNumber();
                        Sim1.simid=info.getIccId();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Sim1.carrierid=info.getCarrierId();
                            Sim1.mcc_str = info.getMccString();
                            Sim1.mnc_str = info.getMncString();
                            // Below Q, the carrier name is also stored as the network name in the
                            // matching CellData.
                            Sim1.subtype = info.getSubscriptionType();}else{CellDataS1BS.network=info.getCarrierName().toString(); }
                        // The is*Sim flags are only ever set to true in this class.
                        is1Sim=true;
                    } else if (i == 1) {
                        try { Sim2.carriername = info.getCarrierName().toString(); }catch(NullPointerException e){Sim2.carriername="--"; }
                        try { Sim2.displayname =info.getDisplayName().toString(); }catch(NullPointerException e){Sim2.displayname="--"; }
                        Sim2.subid= info.getSubscriptionId();
                        Sim2.mcc=str_check(info.getMcc(),1);
                        Sim2.mnc=str_check(info.getMnc(),2);
                        Sim2.countryiso=info.getCountryIso();
                        Sim2.slotid=info.getSimSlotIndex();
                        Sim2.number=info.getNumber();
                        Sim2.simid=info.getIccId();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Sim2.carrierid=info.getCarrierId();
                            Sim2.mcc_str = info.getMccString();
                            Sim2.mnc_str = info.getMncString();
                            Sim2.subtype = info.getSubscriptionType();}else{ CellDataS2BS.network=info.getCarrierName().toString(); }
                        is2Sim=true;
                    }else if (i == 2) {
                        Sim3.carriername = info.getCarrierName().toString();
                        // Unlike Sim1 and Sim2, the fallback display name here is an empty string,
                        // and the carrier name has no null guard.
                        try { Sim3.displayname =info.getDisplayName().toString(); }catch(NullPointerException e){Sim3.displayname=""; }
                        Sim3.subid= info.getSubscriptionId();
                        Sim3.mcc=str_check(info.getMcc(),1);
                        Sim3.mnc=str_check(info.getMnc(),2);
                        Sim3.countryiso=info.getCountryIso();
                        Sim3.slotid=info.getSimSlotIndex();
                        Sim3.number=info.getNumber();
                        Sim3.simid=info.getIccId();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Sim3.carrierid=info.getCarrierId();
                            Sim3.mcc_str = info.getMccString();
                            Sim3.mnc_str = info.getMncString();
                            Sim3.subtype = info.getSubscriptionType();}else{CellDataS3BS.network=info.getCarrierName().toString(); }
                        is3Sim=true;
                    }
                }
            } else   simcards=0;
        } catch (SecurityException exception) {Toasty.error(getApplicationContext(), getString(R.string.toast_sec_error), Toast.LENGTH_LONG, true).show();}
    }
    int geoBearing = 0;
    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The first run happens after one second, then every second after that. Each call creates
        // a new Timer.
        timer.schedule(timerTask, 1000, 1000);
    }
    int getDefaultDataSubscriptionId(SubscriptionManager subscriptionManager) {
        // From N onward the public API is tried first. An invalid id, or an older release, falls
        // back to the hidden getDefaultDataSubId through reflection. -1 is returned when that
        // lookup or call fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID){ return subId;}
        }
        Class clz = null;
        try {clz = Class.forName(subscriptionManager.getClass().getName());} catch (ClassNotFoundException e) { e.printStackTrace(); }
        if (clz != null) { Method method = null;try {method = clz.getMethod("getDefaultDataSubId"); } catch (NoSuchMethodException e) { e.printStackTrace();}
            if (method != null) { Object subId = null;try {subId = method.invoke(subscriptionManager); } catch (IllegalAccessException e) { e.printStackTrace(); return -1; } catch (InvocationTargetException e)
            { e.printStackTrace(); return -1; }    return (Integer) subId;}}
        return -1;}
    int simcards = -1;
    boolean is2Sim =false;boolean is3Sim =false;boolean is1Sim = false;
    public static String isInternetConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is reported ahead of mobile when both are connected.
        if (wifi != null && wifi.isConnected()) {return "wifi";}
        else if (mobile != null && mobile.isConnected()) {return "mobile";}
        else {return "none";}}

    private static String getNetworkTypeReflection(TelephonyManager telephonyManager, String method,int slotId,boolean isPrivate) {
        String networkType = null;
        try {Method m;
            Class clz =Class.forName(telephonyManager.getClass().getName());
            Class[] parameter = new Class[1];
            parameter[0] = int.class;
            // An INVALID_SUBSCRIPTION_ID slot selects the no-argument overload; any other value
            // selects the int overload. isPrivate uses getDeclaredMethod, which sees only the
            // class's own members, while getMethod sees public ones including inherited.
            if(slotId != SubscriptionManager.INVALID_SUBSCRIPTION_ID){ if(isPrivate){m = clz.getDeclaredMethod(method,parameter); }
            else{m = clz.getMethod(method,parameter);} } else {if (isPrivate){  m = clz.getDeclaredMethod(method); } else{ m = clz.getMethod(method); }}
            Object[] param = new Object[1]; param[0] = slotId;
            if(m!=null) {
                Object object;if(slotId!= SubscriptionManager.INVALID_SUBSCRIPTION_ID){ object = m.invoke(telephonyManager,param); } else{
                    object = m.invoke(telephonyManager);}
                if(object!= null){ networkType = object.toString(); }
            }
        }catch(Exception e){}
        return networkType;
    }

}
