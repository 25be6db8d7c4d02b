/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which no registry serves: the
 * headless Fragment that makes the permission request and receives its result.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<PublishSubject<Boolean>> mPending = new SparseArray<>();
    private int mNextRequestCode = 1;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    Observable<Boolean> request(String[] permissions) {
        int requestCode = mNextRequestCode;
        // Each request takes the next code, cycling 1 to 255; the library instead uses one fixed
        // code and a subject per permission name.
        mNextRequestCode = mNextRequestCode % 0xff + 1;
        PublishSubject<Boolean> subject = PublishSubject.create();
        mPending.put(requestCode, subject);
        requestPermissions(permissions, requestCode);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PublishSubject<Boolean> subject = mPending.get(requestCode);
        if (subject == null) return;
        mPending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        subject.onNext(granted);
        subject.onComplete();
    }
}
