/*
 * Three no-argument callbacks; implementers keep any state the steps need between calls.
 */
package com.velretia.tonio.common.listener;

/**
 * Steps of moving through the pictures of a photo screen.
 */
public interface IPhotoMove {

    void start();

    void move();

    void end();
}
