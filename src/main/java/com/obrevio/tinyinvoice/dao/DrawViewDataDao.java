package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

public class DrawViewDataDao implements Serializable {
}
