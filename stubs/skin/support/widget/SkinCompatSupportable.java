// Stand-in for Android-Skin-Support (skin.support, served only by JitPack): a view that re-reads
// its skinned resources.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
