package entity;

import java.util.ArrayList;

/**
 * The users and terminals linked to an account, as WebService.GetLinkedUsers fills them. Both
 * lists start empty and ErrorDesc starts as "", so a reply that leaves them out reads as none.
 */
public class LinkedUser {

    private String ErrorDesc = "";

    private ArrayList<User> Users = new ArrayList<User>();

    private ArrayList<Terminal> Terminals = new ArrayList<Terminal>();

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }

    public ArrayList<User> getUser() {
        return Users;
    }

    public void setUser(ArrayList<User> user) {
        Users = user;
    }

    public ArrayList<Terminal> getTerminal() {
        return Terminals;
    }

    public void setTerminal(ArrayList<Terminal> terminal) {
        Terminals = terminal;
    }
}
