package no.meldenia.members;

/**
 * Names for the app's resource ids, as the screens and views refer to them.
 */
public final class AppIds {

    private AppIds() {
    }

    public static final class ViewIds {

        public static final int acceptTermsText = R.id.acceptTermsText;
        public static final int authFailedTitle = R.id.authFailedTitle;
        public static final int avsluttButton = R.id.avsluttButton;
        public static final int bankIdButton = R.id.bankIdButton;
        public static final int barcodeView = R.id.barcodeView;
        public static final int benefitAccountingView = R.id.benefitAccountingView;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int cancelButton = R.id.cancelButton;
        public static final int cancel_payment = R.id.cancel_payment;
        public static final int cardHolder = R.id.cardHolder;
        public static final int changePin = R.id.changePin;
        public static final int checkBox = R.id.checkBox;
        public static final int closeDetailsButton = R.id.closeDetailsButton;
        public static final int closeDialogButton = R.id.closeDialogButton;
        public static final int confirmPanel = R.id.confirmPanel;
        public static final int consentAcceptButton = R.id.consentAcceptButton;
        public static final int consentCheckBox = R.id.consentCheckBox;
        public static final int consentSwitch = R.id.consentSwitch;
        public static final int consentSwitchInterceptor = R.id.consentSwitchInterceptor;
        public static final int consentView = R.id.consentView;
        public static final int couponItem = R.id.couponItem;
        public static final int createUserButton = R.id.createUserButton;
        public static final int dateTime = R.id.dateTime;
        public static final int drawer = R.id.drawer;
        public static final int emailField = R.id.emailField;
        public static final int enrollDescription = R.id.enrollDescription;
        public static final int errorText = R.id.errorText;
        public static final int errorTextView = R.id.errorTextView;
        public static final int exit_barcode = R.id.exit_barcode;
        public static final int exit_info = R.id.exit_info;
        public static final int findStoreItem = R.id.findStoreItem;
        public static final int fingerprintIconView = R.id.fingerprintIconView;
        public static final int finishRegistrationButton = R.id.finishRegistrationButton;
        public static final int goLeftButton = R.id.goLeftButton;
        public static final int goRightButton = R.id.goRightButton;
        public static final int gotItButton = R.id.gotItButton;
        public static final int guideViewPager = R.id.guideViewPager;
        public static final int horizontalContentView = R.id.horizontalContentView;
        public static final int horizontalContentViewContent = R.id.horizontalContentViewContent;
        public static final int hvaHvisText = R.id.hvaHvisText;
        public static final int infTitleTextView = R.id.infTitleTextView;
        public static final int infoViewPager = R.id.infoViewPager;
        public static final int informationInputContainer = R.id.informationInputContainer;
        public static final int instructionTextView = R.id.instructionTextView;
        public static final int isItReallyYouHeader = R.id.isItReallyYouHeader;
        public static final int isItYouHeader = R.id.isItYouHeader;
        public static final int locationInfo = R.id.locationInfo;
        public static final int loginButton = R.id.loginButton;
        public static final int logoutView = R.id.logoutView;
        public static final int mainContentLayout = R.id.mainContentLayout;
        public static final int main_container = R.id.main_container;
        public static final int memberBenefitsItem = R.id.memberBenefitsItem;
        public static final int memberCardView = R.id.memberCardView;
        public static final int membercard_background = R.id.membercard_background;
        public static final int membercard_subtitle = R.id.membercard_subtitle;
        public static final int membercard_title = R.id.membercard_title;
        public static final int mobilePayView = R.id.mobilePayView;
        public static final int myChoicesTextView = R.id.myChoicesTextView;
        public static final int navigationView = R.id.navigationView;
        public static final int object1 = R.id.object1;
        public static final int object2 = R.id.object2;
        public static final int object3 = R.id.object3;
        public static final int object4 = R.id.object4;
        public static final int object5 = R.id.object5;
        public static final int offerDealTextView = R.id.offerDealTextView;
        public static final int offerDescriptionTextView = R.id.offerDescriptionTextView;
        public static final int offerDetailsDisclaimer = R.id.offerDetailsDisclaimer;
        public static final int offerDetailsValidToTextView = R.id.offerDetailsValidToTextView;
        public static final int offerImageAndPriceContainer = R.id.offerImageAndPriceContainer;
        public static final int offerImageView = R.id.offerImageView;
        public static final int offerNameTextView = R.id.offerNameTextView;
        public static final int offerTextContainer = R.id.offerTextContainer;
        public static final int okButton = R.id.okButton;
        public static final int outerScrollView = R.id.outerScrollView;
        public static final int pageIndicator = R.id.pageIndicator;
        public static final int pager = R.id.pager;
        public static final int pagerSwitch = R.id.pagerSwitch;
        public static final int parent_view = R.id.parent_view;
        public static final int passwordField = R.id.passwordField;
        public static final int payInfo = R.id.payInfo;
        public static final int payMemberCardTextView = R.id.payMemberCardTextView;
        public static final int phoneNumberField = R.id.phoneNumberField;
        public static final int pinCode = R.id.pinCode;
        public static final int pinText = R.id.pinText;
        public static final int priceTagContainer = R.id.priceTagContainer;
        public static final int priceTagHolder = R.id.priceTagHolder;
        public static final int priceTagInnerContainerImage = R.id.priceTagInnerContainerImage;
        public static final int progressBar = R.id.progressBar;
        public static final int promoMessageInboxTipsView = R.id.promoMessageInboxTipsView;
        public static final int pushNotificationSwitch = R.id.pushNotificationSwitch;
        public static final int receipt_recycler = R.id.receipt_recycler;
        public static final int relatedOfferRecyclerView = R.id.relatedOfferRecyclerView;
        public static final int relatedOffersContainer = R.id.relatedOffersContainer;
        public static final int resetPin = R.id.resetPin;
        public static final int resetPinButton = R.id.resetPinButton;
        public static final int resultIcon = R.id.resultIcon;
        public static final int retryAuthenticationButton = R.id.retryAuthenticationButton;
        public static final int root = R.id.root;
        public static final int scrollView = R.id.scrollView;
        public static final int seeStoresButton = R.id.seeStoresButton;
        public static final int startVerificationButton = R.id.startVerificationButton;
        public static final int storeChainContainer = R.id.storeChainContainer;
        public static final int storeName = R.id.storeName;
        public static final int storeNumber = R.id.storeNumber;
        public static final int storeOffersItem = R.id.storeOffersItem;
        public static final int subTitleTextView = R.id.subTitleTextView;
        public static final int switch_container = R.id.switch_container;
        public static final int termsAndConditionsView = R.id.termsAndConditionsView;
        public static final int termsDisclaimerView = R.id.termsDisclaimerView;
        public static final int toolbar = R.id.toolbar;
        public static final int toolbarCloseDetailsButton = R.id.toolbarCloseDetailsButton;
        public static final int toolbarPriceTag = R.id.toolbarPriceTag;
        public static final int toolbarTextView = R.id.toolbarTextView;
        public static final int upgradePromptView = R.id.upgradePromptView;
        public static final int useFingerBtn = R.id.useFingerBtn;
        public static final int versionInfoPanel = R.id.versionInfoPanel;
        public static final int versionTextView = R.id.versionTextView;
        public static final int webView = R.id.webView;
        public static final int weeklyDealsItem = R.id.weeklyDealsItem;
    }

    public static final class StyleableIds {

        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
        public static final int[] MenuItemView = R.styleable.MenuItemView;
    }
}
