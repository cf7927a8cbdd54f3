/*
 * Holds one ad record as six strings and three flags, and carries it between Android components
 * and over SOAP. Android parceling goes through writeToParcel and the Parcel constructor, which
 * calls readFromParcel, and both must keep the same field order. ksoap2 reaches the same nine
 * fields by index through getPropertyCount, getPropertyInfo, getProperty and setProperty, so an
 * index must name the same field in all four. The dates and the duration stay text, and nothing
 * here parses or checks them.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Ad_Entity implements  Parcelable,KvmSerializable , Serializable {
    /**
     * Property indices 0 to 5 map to these strings in declaration order, and indices 6 to 8 map to
     * the three booleans below.
     */
    String ID, type, url,duration,start_date,end_date;
    boolean isActive;
    boolean playAudio;
    /**
     * The SOAP name for index 8 is the literal Swiping in getPropertyInfo. Renaming this field
     * leaves the wire name unchanged, but editing that string changes it.
     */
    boolean Swiping;

    public boolean isSwiping() {
        return Swiping;
    }

    public void setSwiping(boolean swiping) {
        Swiping = swiping;
    }

    /**
     * The no-argument constructor leaves every string null and every flag false until a setter or
     * setProperty fills them.
     */
    public Ad_Entity(){}

    public boolean isPlayAudio() {
        return playAudio;
    }

    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel. CREATOR calls it.
     */
    public Ad_Entity(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the strings first, then the flags as single bytes, with true as 1 and false as 0.
        // readFromParcel reads in exactly this order, so any reordering here must be mirrored
        // there, or the fields come back swapped.
        dest.writeString(ID);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(duration);
        dest.writeString(start_date);
        dest.writeString(end_date);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeByte((byte) (playAudio ? 1 : 0));
        dest.writeByte((byte) (Swiping ? 1 : 0));
    }


    /**
     * Android looks up this static field by name. It calls createFromParcel to rebuild an entity
     * and newArray to size typed arrays.
     */
    public static final Parcelable.Creator<Ad_Entity> CREATOR = new Parcelable.Creator<Ad_Entity>() {
        public Ad_Entity createFromParcel(Parcel in) {
            return new Ad_Entity(in);
        }

        public Ad_Entity[] newArray(int size) {
            return new Ad_Entity[size];
        }
    };

    private void readFromParcel(Parcel in) {
        ID = in.readString();
        type=in.readString();
        url=in.readString();
        duration = in.readString();
        start_date = in.readString();
        end_date  = in.readString();
        // Any nonzero byte reads as true, so the 1 or 0 written by writeToParcel round-trips.
        isActive = (in.readByte() != 0);
        playAudio = (in.readByte() != 0);
        Swiping = (in.readByte() != 0);

    }


    @Override
    public Object getProperty(int i) {
        // The index order matches getPropertyInfo and setProperty. The three booleans come back
        // autoboxed as Boolean.
        switch (i) {
            case 0: {
                return ID;
            }
            case 1: {
                return type;
            }
            case 2: {
                return url;
            }
            case 3: {
                return duration;
            }
            case 4: {
                return start_date;
            }
            case 5: {
                return end_date;
            }
            case 6: {
                return isActive;
            }
            case 7 : {
                return playAudio;
            }
            case 8 : {
                return Swiping;
            }
        }
        // An index outside 0 to 8 yields null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indices handled by getProperty, setProperty and
        // getPropertyInfo, because ksoap2 asks for each index below this count.
        return 9;
    }

    @Override
    public void setProperty(int index, Object value) {
        // Every case calls toString on value, so value must be non-null. Unknown indices are
        // ignored.
        switch (index) {
            case 0: {
                ID = value.toString();
                break;
            }
            case 1: {
                type = value.toString();
                break;
            }
            case 2: {
                url = value.toString();
                break;
            }
            case 3: {
                duration = value.toString();
                break;
            }
            case 4: {
                start_date = value.toString();
                break;
            }
            case 5: {
                end_date = value.toString();
                break;
            }
            case 6: {
                // parseBoolean gives true only for the text true in any letter case. A value such
                // as 1 or yes becomes false.
                isActive = Boolean.parseBoolean(value.toString());
                break;
            }
            case 7: {
                playAudio = Boolean.parseBoolean(value.toString());
                break;
            }
            case 8: {
                Swiping = Boolean.parseBoolean(value.toString());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        // Supplies the element name and type for each index. ksoap2 writes these names, not the
        // Java field names, into the SOAP message.
        switch (index) {
            case 0: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ID";
                break;
            }
            case 1: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "type";
                break;
            }
            case 2: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "url";
                break;
            }
            case 3: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "duration";
                break;
            }
            case 4: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "start_date";
                break;
            }
            case 5: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "end_date";
                break;
            }
            case 6: {
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "isActive";
                break;
            }
            case 7: {
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "playAudio";
                break;
            }
            case 8: {
                info.type = PropertyInfo.BOOLEAN_CLASS;
                info.name = "Swiping";
                break;
            }
            default:
                break;
        }
    }
}
