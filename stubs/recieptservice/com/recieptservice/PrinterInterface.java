/*
 * Stand-in for the device's printer service AIDL interface, in the AIDL compiler's form, with the
 * members that PosPrinterModule calls and no proxy.
 */
package recieptservice.com.recieptservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterInterface extends IInterface {

  abstract class Stub extends Binder implements PrinterInterface {
    private static final String DESCRIPTOR = "recieptservice.com.recieptservice.PrinterInterface";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static PrinterInterface asInterface(IBinder obj) {
      if (obj == null) return null;
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A binder from another process has no local interface, so this stub returns null for it,
      // while AIDL-generated code would wrap it in a Stub.Proxy that makes calls across processes.
      return iin instanceof PrinterInterface ? (PrinterInterface) iin : null;
    }

    @Override public IBinder asBinder() { return this; }
  }

  String getServiceVersion() throws RemoteException;
  boolean getScannerStatus() throws RemoteException;
  void beginWork() throws RemoteException;
  void endWork() throws RemoteException;
  void setAlignment(int alignment) throws RemoteException;
  void setTextBold(boolean bold) throws RemoteException;
  void setTextSize(float size) throws RemoteException;
  void printText(String text) throws RemoteException;
  void nextLine(int count) throws RemoteException;
  void printBarCode(String data, int symbology, int height, int width) throws RemoteException;
  void print128BarCode(String data, int type, int height, int width) throws RemoteException;
  void printQRCode(String data, int size, int level) throws RemoteException;
  void printTableText(String[] cols, int[] weights, int[] aligns) throws RemoteException;
  void printBitmap(Bitmap bitmap) throws RemoteException;
}
