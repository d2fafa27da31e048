// Stand-in for BGABanner's page transition list (cn.bingoogolapple.bgabanner.transformer); see BGABanner.
package cn.bingoogolapple.bgabanner.transformer;

public enum TransitionEffect {
    Default
}
