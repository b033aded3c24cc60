/*
 * Plain data bean for one search record: an id, the keyword and several string attributes. The
 * session registers it as the entity type of the search history DAO. All fields are public and
 * mutable, and every getter and setter reads or writes its field directly with no checks.
 */
package app.search.model;

/**
 * 搜索记录 Bean
 */
public class SearchRecord
{
	/**
	 * Boxed Long rather than long, so a record can exist with a null id, such as before it has
	 * been stored.
	 */
	public Long recordId;

	public String keyword;

	public String brand;

	public String series;

	public String model;

	public String region;

	public String source;

	public String extra;

	/**
	 * Arguments are assigned in order recordId, keyword, brand, series, model, region, source,
	 * extra; callers must pass them in exactly this order because every value after the id is a
	 * String and a swap would not fail to compile.
	 */
	public SearchRecord(Long recordId, String keyword, String brand,
			String series, String model, String region, String source,
			String extra) {
		this.recordId = recordId;
		this.keyword = keyword;
		this.brand = brand;
		this.series = series;
		this.model = model;
		this.region = region;
		this.source = source;
		this.extra = extra;
	}

	/**
	 * Leaves every field null, including recordId.
	 */
	public SearchRecord() {
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public String getKeyword() {
		return keyword;
	}

	public Long getRecordId() {
		return recordId;
	}

	public String getRegion() {
		return region;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public String getSeries() {
		return series;
	}

	public String getModel() {
		return model;
	}

	public String getExtra() {
		return extra;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
