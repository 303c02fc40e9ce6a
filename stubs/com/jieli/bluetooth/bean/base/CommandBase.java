// Stand-in for the Jieli RCSP SDK's command base: command id, type and the status of its reply.
package com.jieli.bluetooth.bean.base;

public class CommandBase {
    /** A command that carries a parameter and waits for a reply with a response. */
    public static final int TYPE_PARAM_RESPONSE = 2;
    /** A command without parameter that still waits for a reply. */
    public static final int TYPE_NO_PARAM_RESPONSE = 0;
    /** A command nobody answers. */
    public static final int TYPE_NO_RESPONSE = 1;

    private final int id;
    private final String name;
    private int type;
    private int status = -1;

    public CommandBase(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return name + "{id=" + id + ", type=" + type + ", status=" + status + '}';
    }
}
