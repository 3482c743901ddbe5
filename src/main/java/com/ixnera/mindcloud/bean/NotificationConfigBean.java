/*
 * Pairs a notification type code with an on/off setting.
 */
package com.ixnera.mindcloud.bean;

public class NotificationConfigBean {
    private int NotificationType;
    /**
     * Enabled is a Boolean object, not a primitive, so it stays null until set, and unboxing that
     * null from getEnabled() into a boolean throws NullPointerException.
     */
    private Boolean Enabled;

    public int getNotificationType() {
        return NotificationType;
    }

    public void setNotificationType(int notificationType) {
        NotificationType = notificationType;
    }

    public Boolean getEnabled() {
        return Enabled;
    }

    public void setEnabled(Boolean enabled) {
        Enabled = enabled;
    }

    @Override
    public String toString() {
        return "NotificationConfigBean [NotificationType=" + NotificationType + ", Enabled=" + Enabled + "]";
    }
}
