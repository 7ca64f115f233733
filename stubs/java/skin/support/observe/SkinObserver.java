// Stands for skin-support's SkinObserver (skin.support, 3.x API): told after each skin change.
package skin.support.observe;

public interface SkinObserver {
    void updateSkin(SkinObservable observable, Object o);
}
