// Stand-in for OpenIAB, which is not served: a billing answer, a success when its response is 0.
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
