/*
 * Holds one goods entry with its own id, price, num and status as Strings, plus two nested
 * objects: ThingsIdBean for the item's details and UidBean for the listing user. Readers get id,
 * price, num and the ThingsIdBean, and through that the item id and image. Status, the item's
 * name, description and sex, and the whole UidBean can be set but not read through these classes.
 * Both nested types are static, so they are built on their own and then attached through the
 * setters.
 */
package com.cn.jaltetia.applefarm.entity;

/**
 * description：商品实体类（商店商品 / 交易所挂单）
 */

public class GoodsEntity {

    private String id;
    /**
     * A nested object rather than a plain id string, so an entry carries its item details with it;
     * getThings_id() returns whatever was set, which may be null.
     */
    private ThingsIdBean things_id;
    /**
     * Price and quantity stay as text, so callers that do arithmetic must parse them and handle
     * empty or non-numeric values themselves.
     */
    private String price;
    private String num;
    /**
     * Set-only: nothing in this class reads the listing user back.
     */
    private UidBean uid;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ThingsIdBean getThings_id() {
        return things_id;
    }

    public void setThings_id(ThingsIdBean things_id) {
        this.things_id = things_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setUid(UidBean uid) {
        this.uid = uid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 物品详情
     */
    public static class ThingsIdBean {
        /**
         * Of the item's fields, only id and goods_image have getters; name, description and sex
         * can be set but not read.
         */
        private String id;
        private String goods_name;
        private String goods_image;
        private String goods_describe;
        private String sex;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getGoods_image() {
            return goods_image;
        }

        public void setGoods_image(String goods_image) {
            this.goods_image = goods_image;
        }

        public void setGoods_describe(String goods_describe) {
            this.goods_describe = goods_describe;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }

    /**
     * 挂单的用户信息
     */
    public static class UidBean {
        /**
         * Every field of the listing user is a String and every member is a setter, so values
         * written here cannot be read back through this class.
         */
        private String id;
        private String username;
        private String password;
        private String nickname;
        private String sex;
        private String headimg;
        private String pid;
        private String farm_name;
        private String cash;
        private String level;
        private String is_fock;
        private String names;
        private String blank_num;
        private String status;
        private String last_time;
        private String create_time;
        private String ip;
        private String exp;

        public void setId(String id) {
            this.id = id;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setFarm_name(String farm_name) {
            this.farm_name = farm_name;
        }

        public void setCash(String cash) {
            this.cash = cash;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setIs_fock(String is_fock) {
            this.is_fock = is_fock;
        }

        public void setNames(String names) {
            this.names = names;
        }

        public void setBlank_num(String blank_num) {
            this.blank_num = blank_num;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setLast_time(String last_time) {
            this.last_time = last_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }
    }
}
