/*
 * Status result that carries a photo list alongside the error code, set once in the constructor
 * with no setter afterwards.
 */
package com.zaldefen.guess.business.user.logic.event;

import com.zaldefen.guess.business.common.module.Photo;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;

import java.util.ArrayList;

public class UserPhotoEventArgs extends StatusEventArgs {

    private ArrayList<Photo> photoList;

    public UserPhotoEventArgs(ArrayList<Photo> photoList, OperErrorCode errCode) {
        super(errCode);
        this.photoList = photoList;
    }

    /**
     * Returns the constructor's list itself, not a copy.
     */
    public ArrayList<Photo> getPhotoList() {
        return photoList;
    }

}
