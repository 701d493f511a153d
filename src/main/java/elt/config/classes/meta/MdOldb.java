/*
 * Forms the abstract base for Oldb metadata of value type T and adds maxAge, formula and
 * qualityExpression to what MdBase holds. The value constructor passes the names and the value to
 * MdBase, then sets the three fields and a version of 1. Every accessor here is marked
 * @JsonIgnore, so these three properties and units are left out of the JSON that toString writes,
 * and Jackson does not read them into a subclass.
 */
package elt.config.classes.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import elt.error.CiiInvalidTypeException;

public abstract class MdOldb<T> extends MdBase<T>{

    private Long maxAge;

    private String formula;

    private String qualityExpression;


    public MdOldb() {
        super();
    }

    public MdOldb(String metaDataInstanceName, String metaDataClassName,
                  T value, String formula, String qualityExpression, Long maxAge) throws CiiInvalidTypeException {
        super(metaDataInstanceName,metaDataClassName, value);
        this.formula = formula;
        this.qualityExpression = qualityExpression;
        // Every object built through this constructor starts at version 1; the empty constructor
        // does not set the version here.
        this.version = 1;
        this.maxAge = maxAge;
    }

    @JsonIgnore
    public Long getMaxAge() {
        return maxAge;
    }

    @JsonIgnore
    public void setMaxAge(Long maxAge) {
        this.maxAge = maxAge;
    }

    @JsonIgnore
    public String getFormula() {
        return formula;
    }

    @JsonIgnore
    public void setFormula(String formula) {
        this.formula = formula;
    }

    @JsonIgnore
    public String getQualityExpression() {
        return qualityExpression;
    }

    @JsonIgnore
    public void setQualityExpression(String qualityExpression) {
        this.qualityExpression = qualityExpression;
    }



    @JsonIgnore
    public String getUnits() {
        return units;
    }

    @JsonIgnore
    public void setUnits(String units) {
        this.units = units;
    }

    @Override
    public String toString()  {
        String objString = "";
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            objString = objectMapper.writer().withDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return objString;
    }
}
