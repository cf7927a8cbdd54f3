/*
 * Runs the main screen after sign-in: it shows the user's balance, a menu fragment and a rotating
 * strip of image and video ads, and downloads five sets of reference data into a local database.
 * Network calls run as RxJava observables on the io scheduler and report on the main thread. Their
 * results land in static entity fields, which the subscribers then read and save through
 * ContentUpdater. Static methods reach the running screen through scontext and mainactivity, which
 * onCreate sets first, so other screens can call doLogout, checkBalanceOperation or
 * LoadParameters. The five downloads share noOfFunctions and iLoadParamError, and whichever ends
 * last closes the progress dialog and reports.
 */
package com.welrario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kingfisher.easyviewindicator.AnyViewIndicator;

import custom_glide.GlideApp;

import entity.Ad_Entity;
import entity.Balance;
import entity.ServiceInstructions;
import entity.ServiceProviderInstructions;
import entity.ServiceProviders;
import entity.Services;
import entity.User;
import entity.VoucherLanguages;

import fragment.BackUpMenu;
import fragment.DirectTopUp;
import fragment.Info;
import fragment.Menu;
import fragment.OnSwipeTouchListener;
import fragment.OnlineSales;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.Utility;
import utility.WebService;

public class Main extends TimeoutActivity {

    /**
     * Shows the balance as the amount followed by " BD". checkBalanceOperation parses the number
     * back out of this text as the start of its animation.
     */
    public static TextView tv_Balance;
    /**
     * The value the balance animation starts from and steps. After the animation the text gets the
     * server amount, but this field keeps the stepped value.
     */
    static float old_balance;
    /**
     * Signed-in user taken from the "user" intent extra. Most operations read its ID, permissions
     * and ads from it, and logout sets it to null.
     */
    public static User user_Entity;
    /**
     * Filled by WebService.CheckBalance on the io thread, then read in onNext on the main thread.
     * Each refresh replaces it with a new Balance.
     */
    static Balance balance_Entity;
    /**
     * True between onResume and onStop.
     */
    public static boolean isActive = false;
    /**
     * These five entities each receive one download from WebService, and the matching subscriber
     * saves them. Each run replaces the object before the call.
     */
    static Services service_Entity;
    static ServiceProviders serviceProvider_Entity;
    static ServiceInstructions serviceInstruction_Entity;
    static ServiceProviderInstructions serviceProviderInstruction_Entity;
    static VoucherLanguages voucherLanguage_Entity;
    ImageView image_ad;
    VideoView video_ad;
    private AnyViewIndicator indicator;
    /**
     * Balance row. It is hidden while a refresh runs and when permission "14" is missing.
     */
    static RelativeLayout rv_balance;
    /**
     * These three flags ask for a logout, a balance refresh or a parameter reload the next time
     * onResume runs.
     */
    public static boolean LnotificationRecev;
    public static boolean BnotificationRecev;
    public static boolean LPnotificationRecev;
    /**
     * The running Main, stored in onCreate. Static methods cast it to Activity or Main, so they
     * must not run before onCreate.
     */
    public static Context scontext;
    public static FragmentActivity mainactivity;
    static ProgressBar pb_Balance;
    TextView iv_Logout;
    /**
     * Reset to empty before each logout call. The logout subscriber shows it as an alert when it
     * is not empty.
     */
    static String logout_error = "";
    /**
     * Reads and writes the stored changed dates and downloaded contents in the database opened in
     * onCreate.
     */
    private static ContentUpdater updater;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    public static PowerManager.WakeLock wakeLock;
    /**
     * Main-thread handler that schedules checkForAdsRunnable while no ads are left.
     */
    Handler handler = new Handler();
    /**
     * Downloads of the current parameter load that have not yet ended. LoadParameters sets it to
     * 5, and each subscriber's onCompleted or onError takes one off.
     */
    private static int noOfFunctions = 5;
    /**
     * Dialog shown while logging out. It is dismissed in the logout subscriber's onNext.
     */
    static SweetAlertDialog sprogress;
    /**
     * Dialog shown during a parameter load. It is dismissed by RemoveProgress.
     */
    static SweetAlertDialog progress;
    /**
     * Failures counted across the five downloads of one load. Zero at the end means the success
     * message is shown.
     */
    static int iLoadParamError;
    /**
     * True from the start of LoadParameters until the last download ends.
     */
    public static boolean LoadingParams;
    /**
     * Timer that holds the current image or GIF on screen; its onFinish moves to the next ad. It
     * is cancelled on pause and on swipe.
     */
    CountDownTimer image_counter;
    /**
     * Player of the current video ad, stored in onPrepared so the volume button can change it. It
     * is null until the first video is prepared.
     */
    MediaPlayer mediaPlayer;
    ImageView volume_control;
    /**
     * Index into user_Entity.getAds() of the ad on screen. It is -1 before the first ad, so
     * start_next's increment lands on 0.
     */
    int current_ad_index;
    /**
     * True when the video's sound is on. It decides which icon the volume button shows and what a
     * tap does.
     */
    boolean audio_state = false;

    /**
     * Cold observable: each subscribe runs BalanceOperation again on an io thread, then delivers
     * its one result and completion on the main thread. The other observables below follow the
     * same pattern.
     */
    static final Observable BalanceObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Integer result = BalanceOperation();
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Same pattern as the balance observable, running LogoutOperation.
     */
    static final Observable LogOutObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Integer result = LogoutOperation();
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Returns the WebService.LogOut result, or -1 if anything throws. doLogout shows -1 as a
     * connection error.
     */
    private static Integer LogoutOperation() {
        int result;
        try {
            logout_error = "";
            String version = Utility.getAppVersion(scontext);
            String current_lang = Utility.getCurrentLanguage(scontext);
            result = WebService.LogOut(user_Entity.getUserName(), version, current_lang, logout_error);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Creates a fresh Balance for WebService.CheckBalance to fill and returns the call's result
     * code. -1 marks an exception, and the subscriber then skips the update.
     */
    private static Integer BalanceOperation() {
        int result;
        try {
            balance_Entity = new Balance();
            String version = Utility.getAppVersion(scontext);
            String current_lang = Utility.getCurrentLanguage(scontext);
            result = WebService.CheckBalance(user_Entity.getID(), version, current_lang, balance_Entity);
        } catch (Exception ex) {
            pb_Balance.setVisibility(View.INVISIBLE);
            result = -1;
        }
        return result;
    }

    static final Observable ServiceProviderObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Integer result = ServiceProviderOperation();
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Asks for service providers changed since the date stored under key "1" for this user. The
     * subscriber saves the result, then stores the new date under the same key. Keys "2" to "5"
     * pair the other four downloads with their own dates in the same way.
     */
    private static Integer ServiceProviderOperation() {
        int result;
        try {
            serviceProvider_Entity = new ServiceProviders();
            String ChangedDate = updater.getChangedDate(user_Entity.getID(), "1");
            result = WebService.GetServiceProviders(user_Entity.getID(), Utility.getDeviceId(scontext), ChangedDate, serviceProvider_Entity);
        } catch (Exception ex) {
            result = -1;
        }
        return result;
    }

    static final Observable ServiceObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Integer result = ServiceOperation();
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Same as the provider download, with Services and date key "2".
     */
    private static Integer ServiceOperation() {
        int result;
        try {
            service_Entity = new Services();
            String ChangedDate = updater.getChangedDate(user_Entity.getID(), "2");
            result = WebService.GetServices(user_Entity.getID(), Utility.getDeviceId(scontext), ChangedDate, service_Entity);
        } catch (Exception ex) {
            result = -1;
        }
        return result;
    }

    static final Observable ServiceProviderInstructionObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Integer result = ServiceProviderInstructionOperation();
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Same as the provider download, with ServiceProviderInstructions and date key "3".
     */
    private static Integer ServiceProviderInstructionOperation() {
        int result;
        try {
            serviceProviderInstruction_Entity = new ServiceProviderInstructions();
            String ChangedDate = updater.getChangedDate(user_Entity.getID(), "3");
            result = WebService.GetServiceProviderInstructions(user_Entity.getID(), Utility.getDeviceId(scontext), ChangedDate, serviceProviderInstruction_Entity);
        } catch (Exception ex) {
            result = -1;
        }
        return result;
    }

    static final Observable ServiceInstructionObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Integer result = ServiceInstructionOperation();
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Same as the provider download, with ServiceInstructions and date key "4".
     */
    private static Integer ServiceInstructionOperation() {
        int result;
        try {
            serviceInstruction_Entity = new ServiceInstructions();
            String ChangedDate = updater.getChangedDate(user_Entity.getID(), "4");
            result = WebService.GetServiceInstructions(user_Entity.getID(), Utility.getDeviceId(scontext), ChangedDate, serviceInstruction_Entity);
        } catch (Exception ex) {
            result = -1;
        }
        return result;
    }

    static final Observable VoucherLanguageObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
            Integer result = VoucherLanguageOperation();
            subscriber.onNext(result);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Same as the provider download, with VoucherLanguages and date key "5".
     */
    private static Integer VoucherLanguageOperation() {
        int result;
        try {
            voucherLanguage_Entity = new VoucherLanguages();
            String ChangedDate = updater.getChangedDate(user_Entity.getID(), "5");
            result = WebService.GetVoucherLanguages(user_Entity.getID(), Utility.getDeviceId(scontext), ChangedDate, voucherLanguage_Entity);
        } catch (Exception ex) {
            result = -1;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        current_ad_index = -1;
        // Set before any static helper runs, because checkBalanceOperation, LoadParameters and
        // doLogout reach the screen through these fields.
        scontext = this;
        mainactivity = this;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Partial wake lock that stays held for the whole session. It is released in the logout
        // path of doLogout, or in onDestroy when the screen ends another way.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();
        // The database and updater must exist before LoadParameters below, because its downloads
        // read stored dates through updater.
        dbHelper = new DatabaseHelper(this);
        db = dbHelper.getWritableDatabase();
        updater = new ContentUpdater(this, db);
        // Precondition: the starting intent carries the user as a parcelable under "user".
        user_Entity = getIntent().getExtras().getParcelable("user");
        tv_Balance = findViewById(R.id.tv_Balance);
        pb_Balance = findViewById(R.id.pb_Balance);
        iv_Logout = findViewById(R.id.iv_Logout);
        iv_Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });
        rv_balance = findViewById(R.id.rv_balance);
        // The balance row shows only with permission "14". checkBalanceOperation checks the same
        // permission before refreshing.
        if (Utility.checkPermission("14", user_Entity)) {
            rv_balance.setVisibility(View.VISIBLE);
        } else {
            rv_balance.setVisibility(View.INVISIBLE);
        }
        rv_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the row on tap also stops repeated taps while a refresh runs. The row is
                // made visible again when the refresh ends, whatever its result.
                if (v.getVisibility() == View.VISIBLE && Utility.isConnected(Main.this)) {
                    rv_balance.setVisibility(View.INVISIBLE);
                    checkBalanceOperation();
                }
            }
        });
        final ImageView info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping info hides the icon and puts Info in fl_Container. addToBackStack lets
                // Back return to the menu.
                info.setVisibility(View.INVISIBLE);
                Fragment info_fragment = new Info();
                Bundle bundle = new Bundle();
                bundle.putParcelable("user_entity", user_Entity);
                info_fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_Container, info_fragment).addToBackStack(null).commit();
            }
        });
        // Users of type "2" get BackUpMenu and no balance or parameter load here. Other users get
        // Menu, then a balance refresh and a full parameter load when online.
        if (user_Entity.getUserType().equals("2")) {
            Fragment menu_fragment = new BackUpMenu();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_entity", user_Entity);
            menu_fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_Container, menu_fragment).commit();
        } else {
            Fragment menu_fragment = new Menu();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_entity", user_Entity);
            menu_fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_Container, menu_fragment).commit();
            if (Utility.isConnected(this)) {
                checkBalanceOperation();
                LoadParameters();
            }
        }
        // Ads start last, after user_Entity is set, because init_ads reads the ads list and the
        // ads ratio from it.
        init_ads();
    }

    /**
     * Logs out on the server, then clears the saved sign-in, opens Login and finishes this screen.
     * onCompleted follows onNext after each call, so the local logout happens even when the call
     * fails; onNext only reports the failure. Offline nothing happens, and a pending logout flag
     * stays set.
     */
    public static void doLogout() {
        if (Utility.isConnected(scontext)) {
            ((Activity) scontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sprogress = Utility.showLoadingWithText(scontext, "logging out");
                    sprogress.show();
                }
            });
            LogOutObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // On the main thread, where the ads check runs: it is stopped before
                    // user_Entity is cleared.
                    ((Activity) scontext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Main) scontext).handler.removeCallbacks(((Main) scontext).checkForAdsRunnable);
                            // Both credentials and the remember flag go back to C.C_DEFAULT_VALUE,
                            // so Login starts without a saved sign-in.
                            Utility.saveData(scontext, C.C_USERNAME, C.C_DEFAULT_VALUE);
                            Utility.saveData(scontext, C.C_PASSWORD, C.C_DEFAULT_VALUE);
                            Utility.saveData(scontext, C.C_ISREMEMBERED, C.C_DEFAULT_VALUE);
                            Intent loginIntent = new Intent(scontext, Login.class);
                            C.current_user = null;
                            user_Entity = null;
                            LnotificationRecev = false;
                            scontext.startActivity(loginIntent);
                            ((Activity) scontext).finish();
                            // Released here after finish. onDestroy checks isHeld, so it does not
                            // release the lock a second time.
                            wakeLock.release();
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Object result) {
                    ((Activity) scontext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sprogress.dismissWithAnimation();
                            // -1 means the call threw. A non-empty logout_error is the server's
                            // message.
                            if ((int) result == -1) {
                                Utility.showAlert(scontext, scontext.getString(R.string.connectionerror));
                            } else if (!logout_error.equals("")) {
                                Utility.showAlert(scontext, logout_error);
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isActive = true;
        // BnotificationRecev is cleared when the balance refresh completes, not here.
        if (BnotificationRecev) {
            checkBalanceOperation();
        }
        if (LnotificationRecev) {
            doLogout();
        }
        // Before the first fragment is shown there is nothing to match; the load that onCreate
        // starts clears the flag.
        if (LPnotificationRecev && getVisibleFragment() != null) {
            // Fragments are matched by the text of their class name. While OnlineSales or
            // DirectTopUp is printing, the reload is not started and the flag is handed to that
            // fragment instead.
            if (getVisibleFragment().getClass().toString().equals("class fragment.OnlineSales")) {
                if (!OnlineSales.isPrinting) {
                    LoadParameters();
                } else {
                    OnlineSales.LPnotificationRecev = true;
                }
            } else if (getVisibleFragment().getClass().toString().equals("class fragment.DirectTopUp")) {
                if (!DirectTopUp.isPrinting) {
                    LoadParameters();
                } else {
                    DirectTopUp.LPnotificationRecev = true;
                }
            } else {
                LoadParameters();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop, not on pause, so the screen still counts as active while only partly
        // hidden.
        this.isActive = false;
    }

    /**
     * Refreshes the balance only when online and permission "14" is granted. It reads the shown
     * amount as the start value, fetches the new amount and, on success, animates the text towards
     * it.
     */
    public static void checkBalanceOperation() {
        if (Utility.isConnected(scontext) && Utility.checkPermission("14", user_Entity)) {
            balance_Entity = new Balance();
            ((Activity) scontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Text such as "12.5 BD" splits at the first "B" into "12.5 ", and
                        // trimming and parsing give 12.5. Text that does not parse leaves
                        // old_balance as it was.
                        old_balance = Float.parseFloat(tv_Balance.getText().toString().split("B")[0].trim());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            BalanceObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    ((Activity) scontext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Completion shows the row again after any result, undoing the tap
                            // handler that hid it. It also clears the pending balance flag.
                            pb_Balance.setVisibility(View.INVISIBLE);
                            rv_balance.setVisibility(View.VISIBLE);
                        }
                    });

                    BnotificationRecev = false;
                }

                @Override
                public void onError(Throwable e) {
                    ((Activity) scontext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_Balance.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                @Override
                public void onNext(Object result) {
                    ((Activity) scontext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_Balance.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Only a result other than -1 with an empty error description updates the
                    // text. Any other result leaves the old balance shown.
                    if ((int) result != -1) {
                        if (balance_Entity.getErrorDesc().equals("")) {
                            try {
                                ((Activity) scontext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Animate the displayed balance towards the new amount in ten steps
                                        final float difference = (Float.parseFloat(balance_Entity.getAmount()) - old_balance) / 10;
                                        tv_Balance.setVisibility(View.VISIBLE);
                                        rv_balance.setVisibility(View.VISIBLE);
                                        // A 500 ms timer that ticks every 50 ms. Example: old 10.0
                                        // and new 20.0 give a step of 1.0, so ticks show 11.0,
                                        // 12.0 and so on. onFinish then writes the server's amount
                                        // text exactly, so the final text does not depend on how
                                        // many ticks ran.
                                        new CountDownTimer(500, 50) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                old_balance += difference;
                                                tv_Balance.setText(old_balance + " BD");
                                            }

                                            @Override
                                            public void onFinish() {
                                                tv_Balance.setText(balance_Entity.getAmount() + " BD");
                                            }
                                        }.start();
                                    }
                                });

                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * One of the five parameter downloads. It belongs inside LoadParameters, which resets
     * noOfFunctions and iLoadParamError first. Whichever of the five ends last, by completion or
     * error, closes the progress dialog and shows either the error dialog or the success message.
     */
    public static void getServiceProviderOperation() {
        if (Utility.isConnected(scontext)) {
            ServiceProviderObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // Example: after LoadParameters the counter is 5. As downloads end it goes 4,
                    // 3, 2, 1, and only the subscriber that brings it to 0 reports.
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Same ending as onCompleted, so a stream that fails still counts towards the
                    // five.
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    // -1 and a save that throws count as failures. A server error description
                    // skips saving but is not counted.
                    if ((int) result == -1) {
                        iLoadParamError++;
                    } else {
                        if (serviceProvider_Entity.getErrorDesc().equals("")) {
                            try {
                                // The changed date is saved after the contents, so contents whose
                                // save throws are asked for again, and the failure counts as an
                                // error.
                                updater.saveContentsForServiceProvider(user_Entity.getID(),
                                        serviceProvider_Entity);
                                updater.saveContentsForChangedDate(
                                        user_Entity.getID(),
                                        serviceProvider_Entity.getChangeDate(), "1");
                            } catch (Exception ex) {
                                ex.getMessage();
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as getServiceProviderOperation, saving Services and the changed date under key
     * "2".
     */
    public static void getServiceOperation() {
        if (Utility.isConnected(scontext)) {
            ServiceObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    if ((int) result == -1) {
                        iLoadParamError++;
                    } else {
                        if (service_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForService(user_Entity.getID(),
                                        service_Entity);
                                updater.saveContentsForChangedDate(
                                        user_Entity.getID(),
                                        service_Entity.getChangeDate(), "2");
                            } catch (Exception ex) {
                                ex.getMessage();
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as getServiceProviderOperation, saving service provider instructions and the
     * changed date under key "3".
     */
    public static void getServiceProviderInstructionOperation() {
        if (Utility.isConnected(scontext)) {
            ServiceProviderInstructionObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    if ((int) result == -1) {
                        iLoadParamError++;
                    } else {
                        if (serviceProviderInstruction_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForServiceProviderInstructions(user_Entity.getID(),
                                        serviceProviderInstruction_Entity);
                                updater.saveContentsForChangedDate(
                                        user_Entity.getID(),
                                        serviceProviderInstruction_Entity.getChangeDate(), "3");
                            } catch (Exception ex) {
                                ex.getMessage();
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as getServiceProviderOperation, saving service instructions and the changed date
     * under key "4".
     */
    public static void getServiceInstructionOperation() {
        if (Utility.isConnected(scontext)) {
            ServiceInstructionObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    if ((int) result == -1) {
                        iLoadParamError++;
                    } else {
                        if (serviceInstruction_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForServiceInstructions(user_Entity.getID(),
                                        serviceInstruction_Entity);
                                updater.saveContentsForChangedDate(
                                        user_Entity.getID(),
                                        serviceInstruction_Entity.getChangeDate(), "4");
                            } catch (Exception ex) {
                                ex.getMessage();
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as getServiceProviderOperation, saving voucher languages and the changed date
     * under key "5".
     */
    public static void getVoucherLanguagesOperation() {
        if (Utility.isConnected(scontext)) {
            VoucherLanguageObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions--;
                    if (noOfFunctions == 0) {
                        RemoveProgress();
                        LoadingParams = false;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg();
                        } else {
                            Utility.showSuccess(((Activity) scontext), scontext.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    if ((int) result == -1) {
                        iLoadParamError++;
                    } else {
                        if (voucherLanguage_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForVoucherLanguages(user_Entity.getID(),
                                        voucherLanguage_Entity);
                                updater.saveContentsForChangedDate(
                                        user_Entity.getID(),
                                        voucherLanguage_Entity.getChangeDate(), "5");
                            } catch (Exception ex) {
                                ex.getMessage();
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows one error dialog for the whole load, whichever downloads failed. Its only button
     * dismisses it.
     */
    private static void ShowErrorMsg() {
        ((Activity) scontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SweetAlertDialog(scontext, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(scontext.getString(R.string.error_loadparam))
                        .setConfirmText(scontext.getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Returns the first visible fragment in the manager's list. It returns null when none is
     * visible, when the list is null, or when the lookup throws.
     */
    public static Fragment getVisibleFragment() {
        try {
            FragmentManager fragmentManager = mainactivity.getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible()) {
                        return fragment;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static void LoadParameters() {
        // Offline no download starts, so nothing would end the load; a pending reload waits for a
        // later resume.
        if (!Utility.isConnected(scontext)) {
            return;
        }
        // The counter and the error count are reset before any download starts, so leftovers from
        // an earlier load cannot end this one early or mark it failed.
        LoadingParams = true;
        noOfFunctions = 5;
        iLoadParamError = 0;
        ((Activity) scontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = Utility.showLoadingWithText(scontext, "Loading Data");
                progress.show();
            }
        });
        // The five subscriptions start one after another without waiting. Each runs on the io
        // scheduler, and they may end in any order.
        getServiceProviderOperation();
        getServiceOperation();
        getServiceProviderInstructionOperation();
        getServiceInstructionOperation();
        getVoucherLanguagesOperation();
    }

    /**
     * Closes the load dialog and clears the reload flag. It then asks a visible OnlineSales or
     * DirectTopUp to reload its lists from the fresh data.
     */
    public static void RemoveProgress() {
        ((Activity) scontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                LPnotificationRecev = false;
                if (getVisibleFragment().getClass().toString().equals("class fragment.OnlineSales")) {
                    OnlineSales.LoadServiceProvidersServicesLanguages();
                }
                if (getVisibleFragment().getClass().toString().equals("class fragment.DirectTopUp")) {
                    DirectTopUp.LoadServiceProvidersServices();
                }
            }
        });
    }

    /**
     * Wires the ad views and the volume button, starts the first ad, then sizes the ad area from
     * the screen width.
     */
    private void init_ads() {
        image_ad = findViewById(R.id.image_ad);
        volume_control = findViewById(R.id.volume_control);
        volume_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing before a video has been prepared. When the sound is on, a tap mutes
                // and shows the off icon; otherwise it restores full volume.
                if (mediaPlayer != null) {
                    if (audio_state) {
                        volume_control.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off));
                        mediaPlayer.setVolume(0.0f, 0.0f);
                    } else {
                        volume_control.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_on));
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    audio_state = !audio_state;
                }
            }
        });
        video_ad = findViewById(R.id.video_ad);
        indicator = findViewById(R.id.indicator);
        start_next();
        RelativeLayout relativeLayout = findViewById(R.id.ads_layout);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Height is width divided by the ads ratio, or by 1.7 when the ratio is 0. Example: width
        // 1080 with ratio 0 gives 1080 / 1.7 = 635.29, cast to 635.
        relativeLayout.getLayoutParams().height = (int) (width / (user_Entity.getAdsRatio() != 0 ? user_Entity.getAdsRatio() : 1.7));
        relativeLayout.getLayoutParams().width = width;
        relativeLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
                // Only ads marked as swipeable can be skipped. The image timer is cancelled first
                // so it does not also advance the ads when it would have ended.
                if (user_Entity.getAds().get(current_ad_index).isSwiping()) {
                    if (image_counter != null) {
                        image_counter.cancel();
                    }
                    start_next();
                }
            }

            public void onSwipeBottom() {
            }

            public void onSwipeTop() {
            }
        });

    }

    /**
     * Shows the ad at current_ad_index after dropping expired ones. End dates and durations are in
     * seconds and are compared with the current time in epoch seconds. Type "1" shows in image_ad
     * and is held by image_counter; type "2" plays in video_ad until it completes. Either way
     * start_next runs when the ad ends.
     */
    private void startAdsOperation() {
        long now = System.currentTimeMillis() / 1000;
        Ad_Entity current_ad = user_Entity.getAds().get(current_ad_index);
        long endTime = Long.parseLong(current_ad.getEnd_date());
        // Drop ads whose end date has already passed
        while (endTime <= now) {
            now = System.currentTimeMillis() / 1000;
            // Removing an ad shifts the next one into the same index, so the index stays put. When
            // the list empties the area is hidden; when the index falls past the end, start_next
            // wraps to the first ad.
            user_Entity.getAds().remove(current_ad_index);
            if (user_Entity.getAds().size() == 0) {
                findViewById(R.id.ads_layout).setVisibility(View.GONE);
                return;
            }
            if (current_ad_index >= user_Entity.getAds().size()) {
                start_next();
                return;
            }
            current_ad = user_Entity.getAds().get(current_ad_index);
            endTime = Long.parseLong(current_ad.getEnd_date());
        }
        final Ad_Entity finalCurrent_ad = current_ad;
        if (current_ad.getType().trim().equalsIgnoreCase("1")) {
            image_ad.setVisibility(View.VISIBLE);
            video_ad.setVisibility(View.GONE);
            volume_control.setVisibility(View.GONE);
            long max_duration = Long.parseLong(current_ad.getDuration());
            // Display time is cut to the time left before the end date. Example: now 1000, end
            // 1020 and duration 30 give 20 seconds.
            if (now + max_duration > endTime) {
                max_duration = Math.abs(endTime - now);
            }
            final long finalDuration = max_duration;
            // The extension is the text from the last "." on, such as ".gif". GIFs load without
            // disk caching.
            final String extension = current_ad.getUrl().substring(current_ad.getUrl().lastIndexOf("."));
            if (extension.replace(".", "").equalsIgnoreCase("gif")) {
                Glide.with(this).asGif().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                // The timer starts when the GIF loads or fails, so a GIF that
                                // fails still gives way after its time. The interval equals the
                                // duration, so only onFinish matters.
                                image_counter = new CountDownTimer(finalDuration * 1000, finalDuration * 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        image_counter.cancel();
                                        start_next();
                                    }
                                };
                                image_counter.start();
                                // Returning false lets Glide go on with its normal handling of the
                                // failure.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                image_counter = new CountDownTimer(finalDuration * 1000, finalDuration * 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        image_counter.cancel();
                                        start_next();
                                    }
                                };
                                image_counter.start();
                                return false;
                            }
                        }).load(current_ad.getUrl()).into(image_ad);
            } else {
                // Other images start their timer at once, not when loading finishes.
                GlideApp.with(image_ad.getContext()).load(current_ad.getUrl()).into(image_ad);
                image_counter = new CountDownTimer(max_duration * 1000, max_duration * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        image_counter.cancel();
                        start_next();
                    }
                };
                image_counter.start();
            }
        } else if (current_ad.getType().trim().equalsIgnoreCase("2")) {
            image_ad.setVisibility(View.GONE);
            video_ad.setVisibility(View.VISIBLE);
            volume_control.setVisibility(View.VISIBLE);
            // The video plays from the URL that App.getProxy returns for the ad URL.
            String proxyUrl = App.getProxy(getApplicationContext()).getProxyUrl(current_ad.getUrl());
            video_ad.setVideoPath(proxyUrl);
            video_ad.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Completion moves to the next ad. Videos have no timer, so this is their only
                    // way forward apart from a swipe.
                    start_next();
                }
            });
            video_ad.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                        }
                        // Each time a video starts, its sound follows the ad's isPlayAudio
                        // setting, and the volume icon and audio_state are kept in step.
                        if (!finalCurrent_ad.isPlayAudio()) {
                            volume_control.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off));
                            audio_state = false;
                            mediaPlayer.setVolume(0f, 0f);
                        } else {
                            volume_control.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_on));
                            audio_state = true;
                            mediaPlayer.setVolume(1f, 1f);
                        }
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();
                        // Stored so the volume button acts on this player.
                        Main.this.mediaPlayer = mediaPlayer;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Moves to the next ad and wraps to the first after the last. Example with three ads: index 2
     * is at least 2, so it resets to -1 and the increment gives 0. With no ads, it hides the area
     * and checks again every 2 seconds until ads appear.
     */
    private void start_next() {
        if (user_Entity.getAds() == null || user_Entity.getAds().size() <= 0) {
            findViewById(R.id.ads_layout).setVisibility(View.GONE);
            handler.postDelayed(checkForAdsRunnable, 2000);
        } else {
            // The indicator count is refreshed on each call, because expired ads are removed from
            // the list.
            indicator.setItemCount(user_Entity.getAds().size());
            findViewById(R.id.ads_layout).setVisibility(View.VISIBLE);
            if (current_ad_index >= user_Entity.getAds().size() - 1) {
                current_ad_index = -1;
            }
            current_ad_index++;
            startAdsOperation();
            indicator.setCurrentPosition(current_ad_index);
        }
    }

    /**
     * Runs start_next again. It is posted while there are no ads, and logout and onDestroy remove
     * it.
     */
    private Runnable checkForAdsRunnable = new Runnable() {
        @Override
        public void run() {
            start_next();
        }
    };

    /**
     * Stops the check for new ads that start_next repeats while there are none, so it does not
     * outlive the screen (logout clears user_Entity), and releases the wake lock unless logout did.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(checkForAdsRunnable);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the video and cancels the image timer, so no ad advances while the screen is
        // hidden.
        super.onPause();
        if (video_ad != null) {
            video_ad.pause();
        }
        if (image_counter != null) {
            image_counter.cancel();
        }
    }

    @Override
    protected void onResumeFragments() {
        // Resumes the video, or restarts the image timer. CountDownTimer.start counts the full
        // duration again, so the current image gets a whole new period.
        super.onResumeFragments();
        if (video_ad != null && video_ad.getVisibility() == View.VISIBLE) {
            video_ad.resume();
        } else if (image_counter != null && image_ad.getVisibility() == View.VISIBLE) {
            image_counter.start();
        }
    }
}
