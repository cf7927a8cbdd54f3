-- Schema of the database asset posdb_1 (C.DATABASE_NAME), which DatabaseHelper copies into place
-- on first use. Tables and columns are the ones ContentUpdater, Login and the screens read and
-- write. Values are kept as TEXT, as the code stores and reads them as strings.

-- Android's SQLiteOpenHelper finds the locale table and version 1 (DatabaseHelper's
-- DATABASE_VERSION), so opening the copy calls neither onCreate nor onUpgrade.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES('en_US');
PRAGMA user_version=1;

-- Login.OfflineLogin reads "select *" by position: keep this column order.
CREATE TABLE Table_User (
    ID TEXT PRIMARY KEY,
    Type TEXT,
    Locked TEXT,
    Disabled TEXT,
    ReferenceID TEXT,
    IsMobile TEXT,
    FirstLogin TEXT,
    PhoneNumber TEXT,
    IsZainKAM TEXT,
    KAMDistributor TEXT,
    IsZainType TEXT,
    TrnxMobile TEXT,
    Level TEXT,
    TypeName TEXT,
    IsBulk TEXT,
    Language TEXT,
    Email TEXT,
    UserName TEXT,
    Password TEXT,
    IsRemembered TEXT,
    TransfarToDistributor TEXT,
    TransfarToMerchant TEXT,
    TransfarFromDistributor TEXT,
    TransfarFromMerchant TEXT,
    UserType TEXT,
    CommercialName TEXT,
    TID TEXT,
    TransfarToTerminal TEXT,
    TransfarToDifferentRoot TEXT,
    TransfarFromTerminal TEXT,
    UpperDailyLimit TEXT,
    UpperDailyPerTransaction TEXT,
    TotalAmountTransferred TEXT,
    isCheckingDailyLimit TEXT,
    UseStockForOtherUsersRelatedtoSameWallet TEXT,
    SessionTimeOut TEXT
);

-- Login reads FunctionName, FunctionID and Access at positions 1, 2 and 3.
CREATE TABLE Table_Permission (
    UserID TEXT,
    FunctionName TEXT,
    FunctionID TEXT,
    Access TEXT
);

CREATE TABLE Table_RememberedUsers (
    ID TEXT PRIMARY KEY,
    UserName TEXT,
    Password TEXT
);

CREATE TABLE Table_ChangedDate (
    UserID TEXT,
    Date TEXT,
    Type TEXT
);

CREATE TABLE Table_ServiceProvider (
    ID TEXT PRIMARY KEY,
    NameEn TEXT,
    NameAr TEXT,
    Logo TEXT
);

CREATE TABLE Table_UserServiceProviders (
    UserID TEXT,
    ServiceID TEXT
);

-- Not an INTEGER key: OfflineSales orders services by rowid, the order they were saved in.
CREATE TABLE Table_Service (
    ID TEXT PRIMARY KEY,
    NameEn TEXT,
    NameAr TEXT,
    Amount TEXT,
    Type TEXT,
    Tax TEXT,
    Commission TEXT,
    ServiceProvider TEXT
);

CREATE TABLE Table_UserServices (
    UserID TEXT,
    ServiceID TEXT
);

CREATE TABLE Table_ServiceProviderInstruction (
    ID TEXT PRIMARY KEY,
    SPID TEXT,
    Data TEXT,
    LangCode TEXT,
    Region TEXT,
    FromDate TEXT,
    ToDate TEXT,
    IsActive TEXT
);

CREATE TABLE Table_UserServiceProviderInstructions (
    UserID TEXT,
    InstructionID TEXT
);

CREATE TABLE Table_ServiceInstruction (
    ID TEXT PRIMARY KEY,
    SID TEXT,
    SPID TEXT,
    Data TEXT,
    LangCode TEXT,
    Region TEXT,
    FromDate TEXT,
    ToDate TEXT,
    IsActive TEXT
);

CREATE TABLE Table_UserServiceInstructions (
    UserID TEXT,
    InstructionID TEXT
);

CREATE TABLE Table_VoucherLanguage (
    ID TEXT PRIMARY KEY,
    NameEn TEXT,
    NameAr TEXT,
    MobileNo TEXT
);

CREATE TABLE Table_UserVoucherLanguages (
    UserID TEXT,
    EntityID TEXT
);

CREATE TABLE Table_RequestedStock (
    UserID TEXT,
    AccountID TEXT,
    ReferenceNo TEXT,
    TotalRequested TEXT,
    TotalReserved TEXT,
    TotalAmountReserved TEXT,
    Status TEXT,
    isDownloaded TEXT
);

CREATE TABLE Table_DownloadedPins (
    UserID TEXT,
    TID TEXT,
    ReferenceID TEXT,
    ReferenceNo TEXT,
    Key TEXT,
    SerialNo TEXT,
    ServiceID TEXT,
    ServiceProvider TEXT,
    ExpiryDate TEXT,
    Code TEXT,
    Amount TEXT,
    IsSold TEXT,
    isDownloaded TEXT,
    SoldDate TEXT,
    SoldTime TEXT,
    PrintedBy TEXT
);

-- One set of rows per user and TransactionType; the top-up rows (type 2) carry MobileNo and
-- ErrorMsg, which ContentUpdater.getLastTopUps(User, TopUps) reads.
CREATE TABLE Table_LastTransaction (
    UserID TEXT,
    TID TEXT,
    TransactionType INTEGER,
    ReferenceNo TEXT,
    Key TEXT,
    SerialNo TEXT,
    ServiceID TEXT,
    ServiceName TEXT,
    ServiceProvider TEXT,
    ExpiryDate TEXT,
    Code TEXT,
    Amount TEXT,
    SoldDate TEXT,
    SoldTime TEXT,
    MobileNo TEXT,
    ErrorMsg TEXT
);

CREATE TABLE Table_LastTransactionLogos (
    UserID TEXT,
    TransactionType INTEGER,
    MainLogo TEXT,
    ServiceLogo TEXT,
    ServiceProviderLogo TEXT
);
