/*
 * Assembles a PNG byte stream in memory from two resources and decodes it with Image.createImage.
 * If no first byte can be read from the palette resource, it loads the image resource directly
 * instead. readHeaders fills the instance fields from both resources. buildImage then writes the
 * signature, IHDR, PLTE, a fixed tRNS block, IDAT and IEND in that order, with a CRC over type
 * plus data for IHDR, PLTE and IDAT. Each load uses a fresh instance, so fields never carry over
 * between images.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// builds a paletted PNG in memory from a palette file (".p") and an image data file (".i")
public final class PngImageLoader {
    private static byte[] pngSignature = new byte[]{(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
    private static byte[] ihdrType = new byte[]{0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52};
    private byte[] width;
    private byte[] height;
    private byte bitDepth;
    private int colorType;
    private int paletteEntries;
    private static byte[] chunkFlags = new byte[]{0x03, 0x00, 0x00, 0x00};
    private int ihdrCrc;
    private int paletteLength;
    private byte[] plteType = new byte[]{0x50, 0x4C, 0x54, 0x45};
    private byte[] paletteData;
    private int paletteCrc;
    private byte[] trnsChunk = new byte[]{0x00, 0x00, 0x00, 0x01, 0x74, 0x52, 0x4E, 0x53, 0x00, 0x40, (byte)0xE6, (byte)0xD8, 0x66};
    private int idatLength;
    private byte[] idatType = new byte[]{0x49, 0x44, 0x41, 0x54};
    private byte[] idatData;
    private int idatCrc;
    private static byte[] iendChunk = new byte[]{0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte)0xAE, 0x42, 0x60, (byte)0x82};

    /**
     * Returns null instead of throwing when either resource cannot be read, so callers must check
     * the result.
     */
    protected static Image loadPng(String baseName) {
        try {
            return new PngImageLoader().buildImage(baseName + ".p", baseName + ".i");
        } catch (IOException e) {
            return null;
        }
    }

	/**
	 * Reads the same .p and .i pair as loadPng and also yields null on IOException.
	 */
	protected static Image loadPngIndexed(String baseName, int variant) {
        try {
            return new PngImageLoader().buildImage(baseName + ".p", baseName + ".i");
        } catch (IOException e) {
            return null;
        }
    }

    private Image buildImage(String paletteFile, String imageFile) throws IOException {
        // Must run first: it sets colorType and, unless that is -1, every field the writes below
        // read.
        readHeaders(paletteFile, 0, imageFile);
        byte[] buffer = null;
        Image image;

        if (colorType == -1) {
            image = Image.createImage(imageFile);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write(pngSignature);
            dos.write(ihdrType);
            dos.write(width);
            dos.write(height);
            dos.writeByte(bitDepth);
            dos.write(chunkFlags);

            // The IHDR CRC covers 17 bytes: the 4 type bytes (the last four of ihdrType) plus 13
            // data bytes, which are width 4, height 4, bit depth 1 and the 4 chunkFlags bytes.
            byte[] ihdrBuf = new byte[17];
            System.arraycopy(ihdrType, 4, ihdrBuf, 0, 4);
            System.arraycopy(width, 0, ihdrBuf, 4, 4);
            System.arraycopy(height, 0, ihdrBuf, 8, 4);
            ihdrBuf[12] = bitDepth;
            System.arraycopy(chunkFlags, 0, ihdrBuf, 13, 4);
            ihdrCrc = Crc32.crc32(ihdrBuf, 0, ihdrBuf.length);
            dos.writeInt(ihdrCrc);

            dos.writeInt(paletteLength);
            dos.write(plteType);
            dos.write(paletteData);

            // The PLTE CRC covers the 4 type bytes followed by the palette; e.g. 16 entries give
            // 48 + 4 = 52 bytes.
            byte[] paletteBuf = new byte[paletteData.length + 4];
            System.arraycopy(plteType, 0, paletteBuf, 0, 4);
            System.arraycopy(paletteData, 0, paletteBuf, 4, paletteData.length);
            paletteCrc = Crc32.crc32(paletteBuf, 0, paletteBuf.length);
            dos.writeInt(paletteCrc);

            // Written verbatim, with no CRC computed here.
            dos.write(trnsChunk);
            dos.writeInt(idatLength);
            dos.write(idatType);
            dos.write(idatData);

            byte[] idatBuf = new byte[idatData.length + 4];
            System.arraycopy(idatType, 0, idatBuf, 0, 4);
            System.arraycopy(idatData, 0, idatBuf, 4, idatData.length);
            idatCrc = Crc32.crc32(idatBuf, 0, idatBuf.length);
            dos.writeInt(idatCrc);

            dos.write(iendChunk);
            dos.flush();
            buffer = baos.toByteArray();
            image = Image.createImage(buffer, 0, buffer.length);
        }
		return image;
    }

	private void readHeaders(String paletteFile, int variant, String imageFile) throws IOException {
        DataInputStream dis = GameUtils.openResource(paletteFile);

        try {
            colorType = dis.readByte();
        } catch (Exception e) {
            // no palette data: the image file is loaded directly
            colorType = -1;
            return;
        }

        // Palette resource layout: a signed colorType byte, an unsigned entry count, a bit depth
        // byte, then three bytes per entry.
        paletteEntries = dis.readUnsignedByte();
        bitDepth = dis.readByte();
        paletteLength = paletteEntries * 3;

        dis.skip(0);

        paletteData = new byte[paletteLength];
        dis.read(paletteData);
        dis.close();

        dis = GameUtils.openResource(imageFile);
        // Image resource layout: 4 width bytes, 4 height bytes, then IDAT data filling the rest;
        // e.g. 108 available bytes leave 100 for IDAT.
        idatLength = dis.available() - 8;

        width = new byte[4];
        dis.read(width);
        height = new byte[4];
        dis.read(height);

        idatData = new byte[idatLength];
        dis.read(idatData);

        dis.close();
    }
}
