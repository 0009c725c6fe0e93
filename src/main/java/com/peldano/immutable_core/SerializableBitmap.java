/*
 * Makes an Android Bitmap serializable by writing it as PNG bytes with a length prefix and
 * decoding it back on read. The custom writeObject and readObject hooks replace default field
 * serialization, so their write and read order must stay matched.
 */
package com.peldano.immutable_core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableBitmap implements Serializable {
    private Bitmap currentImage;

    public SerializableBitmap(Bitmap bitmap){
        this.currentImage=bitmap;
    }

    public Bitmap getBitmap(){
        return currentImage;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        ByteArrayOutputStream byteStream=new ByteArrayOutputStream();
        currentImage.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        byte[] bytes=byteStream.toByteArray();
        stream.writeInt(bytes.length);
        stream.write(bytes);
    }

    private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException {
        int size=stream.readInt();
        byte[] buffer=new byte[size];
        int currentReadLength=0;
        int counter=0;
        // A single read may return fewer bytes than requested, so the loop advances the offset
        // until size bytes have arrived or the stream reports end with -1.
        while((counter=stream.read(buffer,currentReadLength,size-currentReadLength))!=-1){
            currentReadLength+=counter;
            if(currentReadLength>=size){
                break;
            }
        }
        currentImage= BitmapFactory.decodeByteArray(buffer,0,buffer.length);
    }
}
