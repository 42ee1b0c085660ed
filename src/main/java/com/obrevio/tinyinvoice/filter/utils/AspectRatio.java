package com.obrevio.tinyinvoice.filter.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

/**
 * Instances are interned by reduced width and height, so equal ratios share one object; the static
 * cache is never cleared and is not synchronized.
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {



    // Parcelable 的 CREATOR，用于从 Parcel 中创建 AspectRatio 对象
    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            // Reads width then height, the same order writeToParcel writes them; going through
            // of() returns the cached instance.
            return AspectRatio.of(source.readInt(), source.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
    // 缓存，用于存储已经创建过的宽高比对象
    // SparseArrayCompat<SparseArrayCompat<AspectRatio>> : 两层，一层是 w = x 下的 y 值
    // <w数字，(<h数字，AspectRatio)>> : 二层是 y 值
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>(16);
    private final int width;    // 宽度
    private final int height;

    // 私有构造方法，确保只能通过 of() 方法创建对象
    private AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
    
    /**
     * Obtain an {@link AspectRatio} object for given ratio if it exists;
     * otherwise, create a new instance for given ratio and register it.
     *
     * @param x Horizontal ratio.
     * @param y Vertical ratio.
     * @return An instance of {@link AspectRatio} for x to y ratio.
     */

    // 使用静态工厂方法创建 AspectRatio 对象
    public static AspectRatio of(int x, int y) {
        // For 1920x1080 the gcd is 120, giving 16:9. If both x and y are 0 the gcd is 0 and the
        // division throws ArithmeticException.
        int gcd = gcd(x, y);    //计算 x 和 y 的最大公约数，用于约分
        x /= gcd;
        y /= gcd;

        // 检查缓存中是否存在该宽高比
        SparseArrayCompat<AspectRatio> arrayX = cache.get(x);
        // First ratio seen for this reduced width: build the inner map keyed by reduced height.
        if (arrayX == null) {
            // 如果不存在，则创建新的 AspectRatio 对象
            AspectRatio ratio = new AspectRatio(x, y);
            // 并将其缓存
            arrayX = new SparseArrayCompat<>();
            arrayX.put(y, ratio);
            cache.put(x, arrayX);
            return ratio;
        } else {
            // 外层缓存存在时查找 y 对应的对象，不存在则创建并缓存
            AspectRatio ratioX = arrayX.get(y);
            if (ratioX == null) {
                ratioX = new AspectRatio(x, y);
                arrayX.put(y, ratioX);
            }
            return ratioX;
        }

    }
    
    /**
     * Compares this AspectRatio with the specified AspectRatio for order.  Returns a
     * negative integer, zero, or a positive integer as this AspectRatio is less than,
     * equal to, or greater than the specified AspectRatio.
     *
     * @param another The {@link AspectRatio} object to be compared.
     * @return a negative integer, zero, or a positive integer.
     */

    // 实现 Comparable 接口的 compareTo 方法，用于比较两个 AspectRatio 对象的大小
    @Override
    public int compareTo(AspectRatio another) {
        // 如果两个对象相等，则返回 0
        if (equals(another)) {
            return 0;
        } else if (this.getRatio() - another.getRatio() > -0.0) {
            // 如果当前对象的比值大于目标对象的比值，则返回 1
            return 1;
        }

        // 否则返回 -1
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) obj;
            // Fields are already reduced by of(), so 2:1 and 4:2 compare equal here.
            return this.width == ratio.width && this.height == ratio.height;
        }
        return false;
    }

    // Parcelable 接口的方法，返回 0
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retrieves the ratio object, which is how many times the width is bigger than its height
     *
     * @return a ratio value
     */
    // 获取宽高比值
    public float getRatio() {
        // A height of 0 gives Infinity, or NaN for 0:0.
        return (float) width / (float) height;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits before the XOR so that w:h and h:w usually hash differently.
        return height ^ (width >>> (Integer.SIZE / 2) | width << (Integer.SIZE / 2));
    }

    // 重写 toString 方法，返回格式为 "width:height" 的字符串
    @Override
    public String toString() {
        return width + ":" + height;
    }

    // 将 AspectRatio 对象写入 Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    // 计算两个数的最大公约数，使用辗转相除法
    private static int gcd(int x, int y) {
         // Euclid's algorithm: gcd(1920,1080) goes 1080, 840, 240, 120, then 0, returning 120.
         // Negative input can give a negative gcd, flipping both signs in of().
         while(y != 0) {
                int r = x;
                x = y;
                y = r % y;
         }
         return x;
    }
}
