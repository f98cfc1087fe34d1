package ch.nth.networking.hauler;

import java.util.ArrayList;
import java.util.List;

/**
 * The data a request produced, if any, and the info of every attempt made for it.
 */
public class Result<T> {
    private T mData;
    private final List<RequestInfo> mRequestsInfo = new ArrayList<>();

    /**
     * @return true when data was produced
     */
    public boolean isSuccess() {
        // Success rests on data alone. Attempts that ended with an error don't make it false once
        // data exists.
        return mData != null;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public void addRequestInfo(RequestInfo requestInfo) {
        mRequestsInfo.add(requestInfo);
    }

    public List<RequestInfo> getRequestsInfo() {
        return mRequestsInfo;
    }

    /**
     * Adds the other result's request infos, and takes its data when this result has none.
     *
     * @param other result to merge in; may be null
     */
    public void inject(Result<T> other) {
        if (other == null) {
            return;
        }
        // This result's infos stay first, followed by the other's, in the order they were added.
        mRequestsInfo.addAll(other.mRequestsInfo);
        // Data already present wins. When both results are empty, data stays null.
        if (mData == null) {
            mData = other.mData;
        }
    }
}
