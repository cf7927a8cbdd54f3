package entity;

/**
 * One row of the sales summary: a service (its denomination) and how many were sold.
 */
public class Summary_Entity {

    String Service_name = "";
    int Service_count;

    public String getService_name() {
        return Service_name;
    }

    public int getService_count() {
        return Service_count;
    }

    public void setService_name(String service_name) {
        Service_name = service_name;
    }

    public void setService_count(int service_count) {
        Service_count = service_count;
    }
}
