/*
 * Nests a personal page three levels deep: the page holds a Menu, the Menu holds slides, a Service
 * and news lists, and the Service holds a Services object with two lists of service items. Each
 * level is a static nested class that implements Serializable, so the whole tree serializes with
 * the page. Any level left null ends the chain there, so reaching a service item needs a null
 * check after getMenu, getService and getServices.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A personal page: slides, services and news lists.
 */
public class PersonalEntity implements Serializable {
    private Menu menu;

    private static final long serialVersionUID = 1L;

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * Static, so it carries no hidden reference to the outer page and can be built by itself.
     */
    public static class Menu implements Serializable {
        private PersonalSlideEntity slides;
        private Service service;
        private List<PersonalNewsList> lists;

        private static final long serialVersionUID = 1L;

        public PersonalSlideEntity getSlides() {
            return slides;
        }

        public void setSlides(PersonalSlideEntity slides) {
            this.slides = slides;
        }

        public Service getService() {
            return service;
        }

        public void setService(Service service) {
            this.service = service;
        }

        public List<PersonalNewsList> getLists() {
            return lists;
        }

        public void setLists(List<PersonalNewsList> lists) {
            this.lists = lists;
        }
    }

    public static class Service implements Serializable {
        /**
         * number and sort are plain ints starting at 0; this class gives them no fixed meaning or
         * range.
         */
        private int number;
        private int sort;
        private Services services;

        private static final long serialVersionUID = 1L;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public Services getServices() {
            return services;
        }

        public void setServices(Services services) {
            this.services = services;
        }
    }

    public static class Services implements Serializable {
        /**
         * Both lists hold the same item type, so a service item can appear in either; the getters
         * return the lists themselves.
         */
        private List<PersonalServiceItemEntity> service;
        private List<PersonalServiceItemEntity> recommends;

        private static final long serialVersionUID = 1L;

        public List<PersonalServiceItemEntity> getService() {
            return service;
        }

        public void setService(List<PersonalServiceItemEntity> service) {
            this.service = service;
        }

        public List<PersonalServiceItemEntity> getRecommends() {
            return recommends;
        }

        public void setRecommends(List<PersonalServiceItemEntity> recommends) {
            this.recommends = recommends;
        }
    }
}
