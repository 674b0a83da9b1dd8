package tour

/** The country and the glucose unit it uses, as the fixed unit tour shows them. */
data class CountryUnitInfo(val countryName: String, val units: String)
