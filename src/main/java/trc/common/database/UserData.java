/*
 * A plain mutable holder for the three user fields that UserDB reads and writes.
 */
package trc.common.database;

/**
 * The saved user; empty and unauthenticated when there is none.
 */
public class UserData
{
    public String emailAddress = "";
    public String password = "";
    public boolean authenticated;
}
