// Stand-in for the TorchAd SDK's TorchAdSpace: names the ad space (unit id) a loader serves.
package com.ak.torch.shell.base;

public class TorchAdSpace {

    private final String mId;

    public TorchAdSpace(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
