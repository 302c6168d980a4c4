// Stand-in for the TorchAd SDK's PluginConfig: the base of an ad plug-in's configuration.
package com.ak.torch.base.config;

public abstract class PluginConfig {

    public abstract int getSdkType();

    public abstract String getSdkVersion();
}
