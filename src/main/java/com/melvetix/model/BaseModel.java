package com.melvetix.model;

/**
 * The response envelope {code, message, data, list, pagination, hasNew} that fastjson maps.
 * data and list are kept as fastjson gives them; the parsers read them as JSON text and store the
 * typed model in result.
 */
public class BaseModel<T> {

    private int code;
    private String message;
    private Object data;
    private Object list;
    private PaginationModel pagination;
    private boolean hasNew;
    /**
     * Set by the parsers, not read from the JSON.
     */
    private T result;

    public BaseModel() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getList() {
        return list;
    }

    public void setList(Object list) {
        this.list = list;
    }

    public PaginationModel getPagination() {
        return pagination;
    }

    public void setPagination(PaginationModel pagination) {
        this.pagination = pagination;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
