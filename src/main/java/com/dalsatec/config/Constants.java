package com.dalsatec.config;

/**
 * Constants to use in starting an Activity etc.
 */
public interface Constants {

    /**
     * Selected mode
     */
    String MODE = "mode";

    /**
     * Angle Meter activity modes
     */
    int MODE_ANGLE_METER_SINGLE = 0,
            MODE_ANGLE_METER_DIFFERENCE = 1,
            MODE_ANGLE_METER_BUBBLE_LEVEL = 2,
            MODE_LASER_LEVEL = 3,
            MODE_PROTRACTOR = 4,
            MODE_RULER_LENGTH = 5,
            MODE_RULER_AREA = 6,
            MODE_COLOR_DETECTOR = 7;


    // Degree, radian
    String UNIT_DEGREE = "°";
    String UNIT_RADIAN = "π";


    // Ruler
    String UNIT_MICRO = "μ";

    String UNIT_PERCENT = "%";


    /**
     * Units use in conversion
     */
    String UNIT_CM = "cm";
    String UNIT_INCH = "inch";
    String UNIT_CM2 = "cm2";
    String UNIT_INCH2 = "inch2";
    /**
     * This and the other unit strings are used as lookup keys, so renaming one loses values
     * already stored under the old name.
     */
    String UNIT_DISTANCE = "unit_distance";

    // Unit system
    String UNIT_SYSTEM_RULER = "unit_system";
    /**
     * These are the values stored under the UNIT_SYSTEM_RULER key.
     */
    String UNIT_SYSTEM_METRIC = "metric";
    String UNIT_SYSTEM_IMPERIAL = "imperial";


    /**
     * Unit conversion constants
     */
    float CM_TO_INCH = 2.54f;


    /**
     * Infinity symbol
     */
    String SYMBOL_INFINITY = "∞";


    // Request codes

    int REQUEST_IMAGE_DETAILS = 101;

    /**
     * Request and result codes 101 to 104 are all distinct, so one result handler can tell them
     * apart.
     */
    int REQUEST_GALLERY_EDIT = 102;

    int REQUEST_IMAGE_PREVIEW = 103;

    // When image has been deleted from Image Preview
    int RESULT_IMAGE_DELETED = 104;

    String GALLERY_IMAGE_PATH = "image_path-uri";


    // Date formats
    String DATE_FORMAT_FILE = "yyyy_MM_dd_HH_mm_ss";
    /**
     * The file pattern uses only digits and underscores so it can be used in a filename. The
     * display pattern adds the day name and time zone.
     */
    String DATE_FORMAT_DISPLAY = "EEE, MMM d, yyyy z HH:mm:ss";


    // File save options
    int FILE_SAVE_OPTION_APP_DEFAULT = 0;
    int FILE_SAVE_OPTION_CUSTOM = 1;


    // Image save options
    int IMAGE_SAVE_OPTION_APP_DEFAULT = 0;
    int IMAGE_SAVE_OPTION_DCIM = 1;
    /**
     * Save options are compared only by value; changing a number changes the meaning of any option
     * already saved.
     */
    int IMAGE_SAVE_OPTION_PICTURES = 2;
    int IMAGE_SAVE_OPTION_CUSTOM = 3;


    // Image formats
    String IMAGE_FORMAT_JPEG = "jpg";
    String IMAGE_FORMAT_PNG = "png";
    String IMAGE_FORMAT_RAW = "raw";


    // Different versions
    int VERSION_FREE = 0;
    /**
     * Config.VERSION_PREMIUM_STATUS holds one of these three values.
     */
    int VERSION_PAID_HALF = 1;
    int VERSION_PAID_FULL = 2;

    // Store versions
    int STORE_PLAY_STORE = 1000;
    /**
     * Store IDs start at 1000, so they never overlap the version values 0 to 2.
     */
    int STORE_AMAZON_APP_STORE = 1001;
    int STORE_APPTOIDE = 1003;


    // For app directory in Path "Directory name/Application name(ex: Goniometer)"
    String APP_DIRECTORY = "Acme Gadget Labs/Angle Meter";

    String APP_NAME = "Angle Meter";

    String APP_PUBLISHER = "Acme Gadget Labs";


    /** Bundle extras */
    String EXTRA_NAME_ANGLE = "Angle";

    /**
     * Sender and receiver must use the same extra key string; renaming one side drops the value.
     */
    String EXTRA_NAME_ANGLE_HORIZONTAL = "Horizontal";
    String EXTRA_NAME_ANGLE_VERTICAL = "Vertical";

    String EXTRA_NAME_UNIT = "Unit";

    String EXTRA_NAME_AREA = "Area";
    String EXTRA_NAME_LENGTH = "Length";
    String EXTRA_NAME_WIDTH = "Width";

    String EXTRA_NAME_ADDRESS = "Address";

    String EXTRA_NAME_BEAERING = "Bearing";
    String EXTRA_NAME_AZIMUTH = "Azimuth";
    String EXTRA_NAME_PITCH = "Pitch";
    String EXTRA_NAME_ROLL = "Roll";



    // Market Download URL for given versions of app

    // Angle Meter
    String URI_ANGLE_METER_PLAY_STORE = "com.dalsatec.anglemeter";
    /**
     * Package IDs are appended to PLAY_STORE_LINK or PLAY_STORE_MARKET_LINK; for example, the
     * market prefix plus this ID opens this app's store page.
     */
    String URI_ANGLE_METER_PRO_PLAY_STORE = "com.dalsatec.anglemeterpro";
    String URI_ANGLE_METER_AMAZON = "";
    String URI_ANGLE_METER_PRO_AMAZON = "";

    // Clinometer (Inclinometer)
    String URI_CLINOMETER_PLAY_STORE = "com.dalsatec.clinometer";
    String URI_CLINOMETER_PRO_PLAY_STORE = "com.dalsatec.clinometerpro";
    String URI_CLINOMETER_AMAZON = "";
    String URI_CLINOMETER_PRO_AMAZON = "";

    // Goniometer Light
    String URI_GONIOMETER_PLAY_STORE = "com.dalsatec.goniometer";
    // Goniometer Pro
    String URI_GONINOMETER_PRO_PLAY_STORE = "com.dalsatec.goniometerpro";

    // Laser Level Material Light
    String URI_LASER_LEVEL_MATERIAL_PLAY_STORE = "com.dalsatec.laserlevelmaterial";
    // Laser Level Material Pro
    String URI_LASER_LEVEL_MATERIAL_PRO_PLAY_STORE = "com.dalsatec.laserlevelmaterialpro";

    // Protractor Light
    String URI_PROTRACTOR_PLAY_STORE = "com.dalsatec.protractor";


    String URI_PROTRACTOR_PRO_PLAY_STORE = "com.dalsatec.protractorpro";


    // Ruler Material Light
    String URI_RULER_MATERIAL_PLAY_STORE = "com.dalsatec.rulermaterial";
    // Amazon
    String URI_RULER_MATERIAL_AMAZON =
            "https://www.amazon.com/gp/product/B07BJ72R77";


    // Ruler Material Pro
    String URI_RULER_MATERIAL_PRO_PLAY_STORE =
            "com.dalsatec.rulermaterialpro";
    // Amazon
    String URI_RULER_MATERIAL_PRO_AMAZON_APP_STORE =
            "https://www.amazon.com/gp/product/B07BJ7CLT4";

    // Smart Ruler Light
    String URI_RULER_EASY_PLAY_STORE = "com.dalsatec.smartruler";
    // Amazon
    String URI_RULER_EASY_AMAZON =
            "https://www.amazon.com/gp/product/B07BJ7Z9NZ";

    // Smart Ruler Pro
    String URI_RULER_EASY_PRO_PLAY_STORE = "com.dalsatec.smartrulerpro";
    // Amazon
    String URI_RULER_EASY_PRO_AMAZON_APP_STORE =
            "https://www.amazon.com/gp/product/B07BJ834CF";

    // Version for Smart Tools Laser Light app google play store link
    String URI_SMART_TOOLS_LASER_PLAY_STORE = "com.dalsatec.smartlaser";

    // Amazon
    String URI_SMART_TOOLS_LASER_AMAZON =
            "https://www.amazon.com/gp/product/B0785RV8FY";

    // Version for Laser Level Pro app google play store link
    String URI_SMART_TOOLS_LASER_PRO_PLAY_STORE =
            "com.dalsatec.smartlaserpro";

    // Amazon
    String URI_SMART_TOOLS_LASER_PRO_AMAZON =
            "https://www.amazon.com/gp/product/B0782S21H6";

    // Google Play Store developer link
    String URI_SMART_TOOL_FACTORY_PLAY_STORE =
            "https://play.google.com/store/apps/developer?" +
                    "id=Acme+Gadget+Labs";

    // Amazon developer link
    String URI_SMART_TOOL_FACTORY_AMAZON =
            "https://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding" +
                    "=UTF8&field-brandtextbin=Acme%20Gadget%20Labs&node" +
                    "=2350149011";


    // Used for accessing to play store app
    String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";

    // Used for accessing to app's on market(within Play Store or Amazon
    // App Store installed) or web URI
    String PLAY_STORE_MARKET_LINK = "market://details?id=";

    // Privacy policy
    String URI_PRIVACY_POLICY =
            "http://www.acmegadgetlabs.example/privacy_policy.html";


    // ------------------------ Consent ----------------------//

    int CONSENT_UNKNOWN = 0;
    /**
     * Consent is stored as 0 for unknown, 1 for non-personalized and 2 for personalized ads.
     */
    int CONSENT_NON_PERSONALIZED = 1;
    int CONSENT_PERSONALIZED = 2;


    /**
     * Google Mobile Ads publisher id
     */
    String PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

    /**
     * AdMob ad unit ids
     */
    String BANNER_AD_UNIT_ID_ANGLE_METER = "YOUR_BANNER_AD_UNIT_ID";
    String INTERSTITIAL_AD_UNIT_ID_ANGLE_METER = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    // AdMob app id
    String APP_AD_ID = "YOUR_ADMOB_APP_ID";


}
