/*
 * Immutable navigation command: the op and target location are set once by the constructor and can
 * only be read afterwards.
 */
package com.jieli.jlAI.bean;

/**
 * 导航指令：op 1 导航到目的地，op 2 退出导航
 */
public class NavigationBean {
    private int op;
    private String targetLocation;

    public NavigationBean(int op, String targetLocation) {
        this.op = op;
        this.targetLocation = targetLocation;
    }

    public int getOp() {
        return op;
    }

    public String getTargetLocation() {
        return targetLocation;
    }
}
