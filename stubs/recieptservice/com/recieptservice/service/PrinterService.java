/*
 * Stand-in for the POS device's printer service: it prints nothing, and writes each call that it
 * gets, with its values, as a line of text in lines.
 */
package recieptservice.com.recieptservice.service;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import recieptservice.com.recieptservice.PrinterInterface;

public class PrinterService extends PrinterInterface.Stub {
  public final List<String> lines = new ArrayList<>();
  public boolean scannerStatus;

  private void add(Object... call) {
    lines.add(Arrays.stream(call).map(String::valueOf).collect(Collectors.joining(" ")));
  }

  @Override public String getServiceVersion() { return "stand-in 1.0"; }
  @Override public boolean getScannerStatus() { return scannerStatus; }
  @Override public void beginWork() { add("beginWork"); }
  @Override public void endWork() { add("endWork"); }
  @Override public void setAlignment(int alignment) { add("align", alignment); }
  @Override public void setTextBold(boolean bold) { add("bold", bold); }
  @Override public void setTextSize(float size) { add("size", size); }
  @Override public void printText(String text) { add("text", text); }
  @Override public void nextLine(int count) { add("feed", count); }
  @Override public void printBarCode(String data, int symbology, int height, int width) {
    add("barcode", data, symbology, height, width);
  }
  @Override public void print128BarCode(String data, int type, int height, int width) {
    add("barcode128", data, type, height, width);
  }
  @Override public void printQRCode(String data, int size, int level) { add("qrcode", data, size, level); }
  @Override public void printTableText(String[] cols, int[] weights, int[] aligns) {
    add("table", Arrays.toString(cols), Arrays.toString(weights), Arrays.toString(aligns));
  }
  @Override public void printBitmap(Bitmap bitmap) { add("bitmap", bitmap.getWidth() + "x" + bitmap.getHeight()); }
}
