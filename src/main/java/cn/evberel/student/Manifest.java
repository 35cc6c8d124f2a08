/*
 * Constant holder for the permission name string this app declares.
 */
package cn.evberel.student;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cn.evberel.commlib.permission.C2D_MESSAGE";
    }
}
