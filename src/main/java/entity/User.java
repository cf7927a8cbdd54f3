/*
 * Holds one account's profile, flags, transfer permissions, limits, top-up settings and ads in a
 * bean that can move between Android components as a Parcel or through Java serialization. Nearly
 * every value is a String, including flags and limits, so callers compare or parse text rather
 * than booleans or numbers. The no-argument constructor fills every field with a non-null default.
 * The Parcel constructor and writeToParcel must visit the fields in exactly the same order,
 * because a Parcel carries values by position and not by name.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable, Parcelable {

    /**
     * Flags such as Locked, Disabled, IsMobile and FirstLogin are kept exactly as set; nothing in
     * this class interprets their contents.
     */
    private String ID;
    private String FullName;
    private String UserName;
    private String Password;
    private String Type;
    private String Locked;
    private String Disabled;
    private String ReferenceID;
    private String IsMobile;
    private String FirstLogin;
    private String PhoneNumber;
    private String IsZainKAM;
    private String KAMDistributor;
    private String IsZainType;
    private String TrnxMobile;
    private String Level;
    private String TypeName;
    private String IsBulk;
    private String Language;
    private String Email;
    private String IsRemembered;
    private String ErrorDesc;
    private String CommercialName;
    private String Transfer_To_Distributor;
    private String Transfer_To_Merchant;
    private String Transfer_To_DifferentRoot;
    private String Transfer_From_Distributor;
    private String Transfer_From_Merchant;
    private String Transfer_To_Terminal;

    /**
     * Rebuilds a User from a Parcel produced by writeToParcel, reading each value in the order it
     * was written. Adding, removing or reordering a read here without the same change in
     * writeToParcel shifts every later value into the wrong field or misreads the stream.
     */
    protected User(Parcel in) {
        ID = in.readString();
        FullName = in.readString();
        UserName = in.readString();
        Password = in.readString();
        Type = in.readString();
        Locked = in.readString();
        Disabled = in.readString();
        ReferenceID = in.readString();
        IsMobile = in.readString();
        FirstLogin = in.readString();
        PhoneNumber = in.readString();
        IsZainKAM = in.readString();
        KAMDistributor = in.readString();
        IsZainType = in.readString();
        TrnxMobile = in.readString();
        Level = in.readString();
        TypeName = in.readString();
        IsBulk = in.readString();
        Language = in.readString();
        Email = in.readString();
        IsRemembered = in.readString();
        ErrorDesc = in.readString();
        CommercialName = in.readString();
        Transfer_To_Distributor = in.readString();
        Transfer_To_Merchant = in.readString();
        Transfer_To_DifferentRoot = in.readString();
        Transfer_From_Distributor = in.readString();
        Transfer_From_Merchant = in.readString();
        Transfer_To_Terminal = in.readString();
        // Transfer_From_Terminal and the limit fields are declared further down, but they are read
        // at this position because that is where writeToParcel writes them; declaration order does
        // not matter.
        Transfer_From_Terminal = in.readString();
        UpperDailyLimit = in.readString();
        UpperDailyPerTransaction = in.readString();
        TotalAmountTransferred = in.readString();
        isCheckingDailyLimit = in.readString();
        UseStockForOtherUsersRelatedtoSameWallet = in.readString();
        UserType = in.readString();
        // Pairs with writeStringList; a null list written there comes back as null here, not as an
        // empty list.
        TopupAMT = in.createStringArrayList();
        // AdsRatio is a primitive double, so it is written and read with no null marker.
        AdsRatio = in.readDouble();
        // readParcelable needs a class loader that can find TopUp_Entity, and it returns null when
        // writeToParcel was given a null topup.
        topup = in.readParcelable(TopUp_Entity.class.getClassLoader());
        // Ad_Entity.CREATOR builds each element. This pairs with writeTypedList, and a null list
        // written there reads back as null.
        ads = in.createTypedArrayList(Ad_Entity.CREATOR);
        timeout = in.readString();
        TID = in.readString();
        // Permission is read last because writeToParcel writes it last.
        Permission = in.readParcelable(Permissions.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild User objects from a Parcel and to size arrays of them; both
     * methods delegate directly.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private String Transfer_From_Terminal;

    private String UpperDailyLimit;
    private String UpperDailyPerTransaction;
    private String TotalAmountTransferred;
    private String isCheckingDailyLimit;
    private String UseStockForOtherUsersRelatedtoSameWallet;
    private String UserType;

    /**
     * Amounts are kept as strings, one per entry; nothing here parses them.
     */
    private ArrayList<String> TopupAMT;
    private double AdsRatio;
    private TopUp_Entity topup;
    private ArrayList<Ad_Entity> ads;
    public String getFullName() {
        return FullName;
    }

    public void setFullName(String value) {
        this.FullName = value;
    }

    public ArrayList<String>  getTopupAMT() {
        return TopupAMT;
    }

    public void setTopupAMT(ArrayList<String>  topupAMT) {
        TopupAMT = topupAMT;
    }

    public double getAdsRatio() {
        return AdsRatio;
    }

    public void setAdsRatio(double adsRatio) {
        AdsRatio = adsRatio;
    }

    public TopUp_Entity getTopup() {
        return topup;
    }

    public void setTopup(TopUp_Entity topup) {
        this.topup = topup;
    }

    public ArrayList<Ad_Entity> getAds() {
        return ads;
    }

    public void setAds(ArrayList<Ad_Entity> ads) {
        this.ads = ads;
    }

    /**
     * getPermission and setPermission, and getPermissions and setPermissions further down, all use
     * the same Permission field, so a change made through one pair is seen through the other.
     */
    public Permissions getPermission() {
        return Permission;
    }

    public void setPermission(Permissions permission) {
        Permission = permission;
    }

    private Permissions Permission;

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    String timeout;

    public String getTID() {
        return TID;
    }

    public void setTID(String value) {
        this.TID = value;
    }

    private String TID;

    public String getTransfer_To_Terminal() {
        return Transfer_To_Terminal;
    }

    public void setTransfer_To_Terminal(String value) {
        this.Transfer_To_Terminal = value;
    }

    public String getTransfer_From_Terminal() {
        return Transfer_From_Terminal;
    }

    public void setTransfer_From_Terminal(String value) {
        this.Transfer_From_Terminal = value;
    }

    public String getUpperDailyLimit() {
        return UpperDailyLimit;
    }

    public void setUpperDailyLimit(String value) {
        this.UpperDailyLimit = value;
    }

    public String getUpperDailyPerTransaction() {
        return UpperDailyPerTransaction;
    }

    public void setUpperDailyPerTransaction(String value) {
        this.UpperDailyPerTransaction = value;
    }

    public String getTotalAmountTransferred() {
        return TotalAmountTransferred;
    }

    public void setTotalAmountTransferred(String value) {
        this.TotalAmountTransferred = value;
    }

    public String getIsCheckingDailyLimit() {
        return isCheckingDailyLimit;
    }

    public void setIsCheckingDailyLimit(String isCheckingDailyLimit) {
        this.isCheckingDailyLimit = isCheckingDailyLimit;
    }

    public String getUseStockForOtherUsersRelatedtoSameWallet() {
        return UseStockForOtherUsersRelatedtoSameWallet;
    }

    public void setUseStockForOtherUsersRelatedtoSameWallet(String value) {
        this.UseStockForOtherUsersRelatedtoSameWallet = value;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String value) {
        this.UserType = value;
    }

    public String getTransfer_To_DifferentRoot() {
        return Transfer_To_DifferentRoot;
    }

    public void setTransfer_To_DifferentRoot(String value) {
        this.Transfer_To_DifferentRoot = value;
    }

    public String getCommercialName() {
        return CommercialName;
    }

    public void setCommercialName(String value) {
        this.CommercialName = value;
    }

    public String getTransfer_To_Distributor() {
        return Transfer_To_Distributor;
    }

    public void setTransfer_To_Distributor(String value) {
        this.Transfer_To_Distributor = value;
    }

    public String getTransfer_To_Merchant() {
        return Transfer_To_Merchant;
    }

    public void setTransfer_To_Merchant(String value) {
        this.Transfer_To_Merchant = value;
    }

    public String getTransfer_From_Distributor() {
        return Transfer_From_Distributor;
    }

    public void setTransfer_From_Distributor(String value) {
        this.Transfer_From_Distributor = value;
    }

    public String getTransfer_From_Merchant() {
        return Transfer_From_Merchant;
    }

    public void setTransfer_From_Merchant(String value) {
        this.Transfer_From_Merchant = value;
    }

    public String getID() {
        return ID;
    }

    public void setID(String value) {
        this.ID = value;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String value) {
        this.Password = value;
    }

    public String getType() {
        return Type;
    }

    public void setType(String value) {
        this.Type = value;
    }

    public String getLocked() {
        return Locked;
    }

    public void setLocked(String value) {
        this.Locked = value;
    }

    public String getDisabled() {
        return Disabled;
    }

    public void setDisabled(String value) {
        this.Disabled = value;
    }

    public String getReferenceID() {
        return ReferenceID;
    }

    public void setReferenceID(String value) {
        this.ReferenceID = value;
    }

    public String getIsMobile() {
        return IsMobile;
    }

    public void setIsMobile(String value) {
        this.IsMobile = value;
    }

    public String getFirstLogin() {
        return FirstLogin;
    }

    public void setFirstLogin(String value) {
        this.FirstLogin = value;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String value) {
        this.PhoneNumber = value;
    }

    public String getIsZainKAM() {
        return IsZainKAM;
    }

    public void setIsZainKAM(String value) {
        this.IsZainKAM = value;
    }

    public String getKAMDistributor() {
        return KAMDistributor;
    }

    public void setKAMDistributor(String value) {
        this.KAMDistributor = value;
    }

    public String getIsZainType() {
        return IsZainType;
    }

    public void setIsZainType(String value) {
        this.IsZainType = value;
    }

    public String getTrnxMobile() {
        return TrnxMobile;
    }

    public void setTrnxMobile(String value) {
        this.TrnxMobile = value;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String value) {
        this.Level = value;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String value) {
        this.TypeName = value;
    }

    public String getIsBulk() {
        return IsBulk;
    }

    public void setIsBulk(String value) {
        this.IsBulk = value;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String value) {
        this.Language = value;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String value) {
        this.Email = value;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String value) {
        this.ErrorDesc = value;
    }

    public Permissions getPermissions() {
        return Permission;
    }

    public void setPermissions(Permissions value) {
        this.Permission = value;
    }

    public String getIsRemembered() {
        return IsRemembered;
    }

    public void setIsRemembered(String value) {
        this.IsRemembered = value;
    }


    /**
     * Gives every String field an empty string, every list and nested object a fresh empty
     * instance, and AdsRatio 0.0. A new User can therefore be parcelled or read field by field
     * without null checks, although setters may still store null afterwards.
     */
    public User() {
        ID = "";
        FullName = "";
        UserName = "";
        Password = "";
        Type = "";
        Locked = "";
        Disabled = "";
        ReferenceID = "";
        IsMobile = "";
        FirstLogin = "";
        PhoneNumber = "";
        IsZainKAM = "";
        KAMDistributor = "";
        IsZainType = "";
        TrnxMobile = "";
        Level = "";
        TypeName = "";
        IsBulk = "";
        Language = "";
        Email = "";
        IsRemembered = "";
        ErrorDesc = "";
        CommercialName = "";
        Transfer_To_Distributor = "";
        Transfer_To_Merchant = "";
        Transfer_To_DifferentRoot = "";
        Transfer_From_Distributor = "";
        Transfer_From_Merchant = "";
        Transfer_To_Terminal = "";
        Transfer_From_Terminal = "";
        UpperDailyLimit = "";
        UpperDailyPerTransaction = "";
        TotalAmountTransferred = "";
        isCheckingDailyLimit = "";
        UseStockForOtherUsersRelatedtoSameWallet = "";
        UserType = "";
        TopupAMT = new ArrayList<>();
        AdsRatio = 0.0;
        topup = new TopUp_Entity();
        ads = new ArrayList<>();
        Permission = new Permissions();
        timeout = "";
        TID = "";
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each value in the exact order the Parcel constructor reads it: the 36 strings from ID
     * to UserType, then TopupAMT, AdsRatio, topup, ads, timeout, TID and Permission.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(FullName);
        dest.writeString(UserName);
        dest.writeString(Password);
        dest.writeString(Type);
        dest.writeString(Locked);
        dest.writeString(Disabled);
        dest.writeString(ReferenceID);
        dest.writeString(IsMobile);
        dest.writeString(FirstLogin);
        dest.writeString(PhoneNumber);
        dest.writeString(IsZainKAM);
        dest.writeString(KAMDistributor);
        dest.writeString(IsZainType);
        dest.writeString(TrnxMobile);
        dest.writeString(Level);
        dest.writeString(TypeName);
        dest.writeString(IsBulk);
        dest.writeString(Language);
        dest.writeString(Email);
        dest.writeString(IsRemembered);
        dest.writeString(ErrorDesc);
        dest.writeString(CommercialName);
        dest.writeString(Transfer_To_Distributor);
        dest.writeString(Transfer_To_Merchant);
        dest.writeString(Transfer_To_DifferentRoot);
        dest.writeString(Transfer_From_Distributor);
        dest.writeString(Transfer_From_Merchant);
        dest.writeString(Transfer_To_Terminal);
        dest.writeString(Transfer_From_Terminal);
        dest.writeString(UpperDailyLimit);
        dest.writeString(UpperDailyPerTransaction);
        dest.writeString(TotalAmountTransferred);
        dest.writeString(isCheckingDailyLimit);
        dest.writeString(UseStockForOtherUsersRelatedtoSameWallet);
        dest.writeString(UserType);
        dest.writeStringList(TopupAMT);
        dest.writeDouble(AdsRatio);
        // Passes flags on to the nested object. TopUp_Entity writes its three doubles, each
        // preceded by a presence byte.
        dest.writeParcelable(topup, flags);
        // writeTypedList calls writeToParcel on each Ad_Entity, and the reading side turns the
        // entries back into objects with Ad_Entity.CREATOR.
        dest.writeTypedList(ads);
        dest.writeString(timeout);
        dest.writeString(TID);
        dest.writeParcelable(Permission, flags);
    }
}
