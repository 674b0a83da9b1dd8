/*
 * Lists the glucose units, each with an integer code and a conversion factor against mg/dL, and
 * converts values between them. convert scales a value by the ratio of the source and target
 * factors in BigDecimal and rounds the result to one decimal. Codes map back to units through
 * fromSerializedValue, while parceling goes by the constant's name through GlucoseUnitCreator.
 * Both mmol units share one label.
 */
package app.units

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.freestylelibre3.app.de.R
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

enum class GlucoseUnit private constructor(
        @get:JvmName("serializedValue") val serializedValue: Int,
        /** Conversion factor relative to `MG_PER_DECILITER`.  */
        private val conversionFactor: Double
) : Parcelable {
    MG_PER_DECILITER(0, 1.0),
    MMOL_PER_LITER_APPROXIMATE(1, 18.0),
    MMOL_PER_LITER(2, 18.0);

    /**
     * The receiver is the target unit. For example, 5.5 in MMOL_PER_LITER becomes 5.5 × 18/1 =
     * 99.0 mg/dL, while 100 mg/dL becomes 100 × 1/18 ≈ 5.5556, which rounds HALF_DOWN to 5.6. A
     * null number gives 0.0.
     */
    fun convert(number: Number?, sourceUnits: GlucoseUnit): Double {
        return when (number) {
            null -> 0.0
            else -> BigDecimal.valueOf(number.toDouble())
                    .multiply(
                            BigDecimal.valueOf(sourceUnits.conversionFactor)
                                    .divide(
                                            BigDecimal.valueOf(this.conversionFactor),
                                            MathContext.DECIMAL64
                                    )
                    )
                    .setScale(1, RoundingMode.HALF_DOWN)
                    .toDouble()
        }
    }

    fun getSerializedValue(): Int {
        return this.serializedValue;
    }

    fun getConversionFactor(): Double {
        return this.conversionFactor
    }

    fun getLabel(context: Context) = when (this) {
        MG_PER_DECILITER -> context.resources.getString(R.string.mgdl)
        else -> context.resources.getString(R.string.mmol)
    }

    fun getDisplayLabel(context: Context) = when (this) {
        MG_PER_DECILITER -> context.resources.getString(R.string.mgdl)
        else -> context.resources.getString(R.string.mmol)
    }

    fun getLabelResId() =
            if (this == MG_PER_DECILITER) R.string.mgdl else R.string.mmol

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GlucoseUnit> = GlucoseUnitCreator()

        fun fromSerializedValue(serializedValue: Int): GlucoseUnit =
            when (serializedValue) {
                0 -> MG_PER_DECILITER
                1 -> MMOL_PER_LITER_APPROXIMATE
                2 -> MMOL_PER_LITER
                else -> MMOL_PER_LITER
            }
    }

    class GlucoseUnitCreator : Parcelable.Creator<GlucoseUnit> {
        override fun createFromParcel(parcel: Parcel): GlucoseUnit {
            // valueOf needs the exact name that writeToParcel wrote; a null string fails at the !!
            // check.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GlucoseUnit?> {
            return arrayOfNulls(size)
        }

    }

}
